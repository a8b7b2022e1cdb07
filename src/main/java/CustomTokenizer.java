/*
 * Splits a string on the first character of a delimiter and prints the pieces; main reads a file
 * line by line and prints each '|'-separated token. Each tokenizer keeps a cursor into its input,
 * so hasNext and nextToken are called in turn on the same instance until hasNext is false.
 */
import java.io.BufferedReader;
import java.io.FileReader;

public class CustomTokenizer{
    String delim;
    String input;
    int length;
    int curpos = 0;

    public CustomTokenizer(String str, String d){
         delim = d;
         input = str;
         length = input.length();
    }

    public boolean hasNext() {
        // An empty input fails this test at once, so an empty line gives no tokens at all, not one
        // empty token.
        if ( curpos < length )
              return true;
        return false;
    }

    String nextToken() {
       StringBuffer buffer = new StringBuffer();
       while ( curpos < length ) {
           // Only the first character of delim is compared, and the delimiter itself is consumed:
           // "a||b" gives "a", "", "b", while "a|" gives only "a" because the cursor then equals
           // length.
           if (input.charAt(curpos) == delim.charAt(0) ) {
               curpos ++;
               break;
           }else{
               buffer.append(input.charAt(curpos));
               curpos ++;
           }
       }
       return buffer.toString();
    }

    public static void main(String[] args) {
         try (BufferedReader in = new BufferedReader(new FileReader("c:\\test.dat"))) {
               String line = "";
               while ( (line=in.readLine()) != null ){
                     CustomTokenizer st = new CustomTokenizer(line,"|");
                     while ( st.hasNext() )
                           System.out.println("token="+st.nextToken());
               }
         }catch(Exception e) {
              e.printStackTrace();
         }
    }
}

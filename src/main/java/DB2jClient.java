/*
 * Runs a script of database commands read line by line from the file named in the first argument.
 * commandType sorts each line, and main sends it to a handler. Queries and calls print their rows,
 * or export them to a file, through doSelect. Imports load a '|'-separated file into a table
 * either as JDBC batch inserts or as record-level writes through the AS400 file classes, and any
 * other line runs as an update. Settings from init and connection details from the connect manager
 * sit in static fields that every handler reads, and the result of the last handled line becomes
 * the process exit code.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400File;
import com.ibm.as400.access.AS400Float4;
import com.ibm.as400.access.AS400Float8;
import com.ibm.as400.access.AS400PackedDecimal;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.AS400UnsignedBin2;
import com.ibm.as400.access.AS400UnsignedBin4;
import com.ibm.as400.access.AS400ZonedDecimal;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.SequentialFile;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import sg.aia.webservice.utility.database.DBConnParameter;
import sg.aia.webservice.utility.database.DBConnectManager;

public class DB2jClient {
  String AUTHOR      = "$Author:   jdoe  $";
  String REVISION    = "$Revision:   1.0  $";
  String BUILD       = "$Build: 2 $";
  /**
   * Progress is printed after every PRINT_SIZE rows; init replaces it when the PrintSize key is
   * present.
   */
  static int PRINT_SIZE = 5000;
  /**
   * Joins columns in doSelect output; RLImportFile splits on delim instead, and parse uses a
   * literal "|".
   */
  static final String delimiter = "|";

  /**
   * Values returned by commandType; SUCCESS and FAIL are the handler results that main turns into
   * the exit code.
   */
  static final int SELECT_CALL_CMD = 1;
  static final int IMPORT_CMD = 2;
  static final int EXPORT_CMD = 3;
  static final int MISC_CMD = 4;
  static final int REMARK = 5;
  static final int SKIP = 6;
  static final int SUCCESS = 0;
  static final int FAIL = -1;

  static int sqlCount = 0;
  /**
   * Overwritten in main from the connect parameters when noExec is 0; RLImportFile uses these
   * three to open its own AS400 connection.
   */
  static String system     = "";
  static String userId     = "dummyId";
  static String password   = "dummyPwd";
  static String delim = "|";
  /**
   * Serves as the fetch size in doSelect, the open blocking factor and records per write in
   * RLImportFile, and the rows per executed batch in JDBCInsert.
   */
  static int blockingFactor = 1000;
  /**
   * 0 sends import lines to the JDBC overload of doImport; any other value sends them to the
   * record-level one.
   */
  static int useRecordLevelFlag = 0;
  /**
   * When 1, handlers print what they would run instead of running it; main opens a connection only
   * when it is 0.
   */
  static int noExec = 0;

  /**
   * Returns the file's record format, asking the system for it when the file has none yet;
   * RLImportFile sets the result back on the same file before opening it.
   */
  public static RecordFormat getRecordFormat(SequentialFile sequentialFile) throws AS400Exception,  AS400SecurityException, InterruptedException, IOException, PropertyVetoException
  {
      // Get record description from the system when none is set.
      RecordFormat recordFormat = sequentialFile.getRecordFormat();
      if (recordFormat == null)
      {
         sequentialFile.setRecordFormat();

         recordFormat = sequentialFile.getRecordFormat();
      }

      return recordFormat;
  }


  /**
   * Runs sql as a call and writes every row as one line, with columns joined by delimiter and no
   * delimiter after the last, to writer, or to standard output when writer is null.
   */
  private static int doSelect(String sql, CallableStatement cst, Connection conn, Writer writer ) throws Exception
  {
      int rc = SUCCESS;
      sqlCount++;
      // In a dry run the statement is only counted in sqlCount; nothing is prepared.
      if ( noExec == 1) {
              return rc;
      }
      CallableStatement selectCst = conn.prepareCall(sql);
      selectCst.setFetchSize(blockingFactor);
      boolean result = selectCst.execute();
      ResultSet results = null;
      // execute returns false when the statement yields an update count, so such a call writes no
      // rows, yet a given writer is still closed below.
      if ( result ) {
           results = selectCst.getResultSet();
           ResultSetMetaData    rsmd          = results.getMetaData();
           int                  columnCount   = rsmd.getColumnCount();
           System.out.println("columnCount = " + columnCount);
           // Both arrays are sized columnCount+1 so that index i matches the 1-based JDBC column
           // number; slot 0 is left empty.
           String []   columnName             = new String[columnCount+1];
           int []       columnType             = new int[columnCount+1];
           for (int i=1; i<=columnCount; i++) {
               columnName[i] = rsmd.getColumnName(i);
               columnType[i] = rsmd.getColumnType(i);
           }
           int rows=0;
           while (results.next()) {
               StringBuffer  line                         = new StringBuffer();
               rows++;
               for (int i=1; i<=columnCount; i++) {
                    // For example, a row of INTEGER 5, VARCHAR " ab " and a NULL DECIMAL becomes
                    // "5|ab|" followed by a line break.
                    switch (columnType[i]) {
                       case Types.TINYINT:
                       case Types.INTEGER:
                       case Types.SMALLINT:
                            // SQL NULL becomes an empty field.
                            if ( results.getObject(i) != null )
                                 line.append(results.getInt(i));
                            else
                               line.append("");
                            break;
                       // BIGINT is read as a BigDecimal so that values beyond the int range print
                       // in full.
                       case Types.BIGINT:
                            if ( results.getObject(i) != null )
                                 line.append(results.getBigDecimal(i));
                            else
                               line.append("");
                            break;
                       case Types.CHAR :
                       case Types.LONGVARCHAR:
                       case Types.VARCHAR :
                            // Trimming strips the padding of fixed-length CHAR values, on both
                            // ends.
                            if ( results.getString(i) != null )
                                 line.append(results.getString(i).trim());
                            else
                               line.append("");
                            break;
                       case Types.DATE :
                            if ( results.getDate(i) != null )
                                line.append(results.getDate(i));
                            else
                               line.append("");
                            break;
                       // NUMERIC goes through getDouble, so 12.50 prints as 12.5, while DECIMAL
                       // below keeps its scale as a BigDecimal.
                       case Types.NUMERIC:
                            if ( results.getObject(i) != null )
                                 line.append(results.getDouble(i));
                            else
                               line.append("");
                            break;
                       case Types.DECIMAL:
                            if ( results.getObject(i) != null )
                                 line.append(results.getBigDecimal(i));
                            else
                               line.append("");
                            break;
                       case Types.FLOAT:
                       case Types.REAL:
                       case Types.DOUBLE:
                            if ( results.getObject(i) != null )
                                 line.append(results.getDouble(i));
                            else
                               line.append("");
                            break;
                       case Types.TIME:
                            if ( results.getTime(i) != null )
                                 line.append(results.getTime(i));
                            else
                               line.append("");
                            break;
                       case Types.TIMESTAMP:
                            if ( results.getTimestamp(i) != null )
                                line.append(results.getTimestamp(i));
                            else
                               line.append("");
                            break;
                       // Any type not listed yields an empty field, but the delimiter is still
                       // added, so later columns keep their positions.
                       default:
                            line.append("");
                            break;
                    }
                    if ( i != columnCount )
                         line.append(delimiter);
               }
               // The line already ends in "\n", so on the console println adds a second line break
               // after each row.
               line.append("\n");

               if ( writer != null )
                  writer.write(line.toString());
               else
                    System.out.println(line.toString());
               // With PRINT_SIZE 5000, a progress line appears after rows 5000, 10000 and so on.
               if (rows%PRINT_SIZE == 0)  System.out.println("rows=" + rows + "\n");
           }
      }
      // doSelect closes the writer it is given, which flushes the export file doExport opened.
      if ( writer != null )
           writer.close();
      selectCst.close();
      return rc;
  }

  /**
   * File.length is 0 for a path that does not exist too, so a missing file counts as empty.
   */
  private static boolean isEmpty(String path){
        File f = new File( path );
        boolean empty = false;
        if ( f.length() == 0 ) {
            empty = true;
        }
   return empty;
  }

  /**
   * Appends each line of fname as one record of the file db/tableName. Fields are split on delim,
   * converted by the data type of the matching record field, and written in blocks of
   * blockingFactor records. Returns SUCCESS, including for an empty file, or FAIL when any
   * exception is thrown.
   */
  private static int RLImportFile(String fname, String db, String tableName)
  {
       int rc=SUCCESS;

       if ( isEmpty( fname ) ) {
            System.out.println("Detected empty data file! No import done.");
            return rc;
       }

       try {
           // Uses the static system, userId and password that main filled from the connect
           // parameters.
           AS400 as400   = new AS400(system,userId,password); // Connect to the configured system
           long start = System.currentTimeMillis();
           // Builds the object path of the table, for example db "LIB" and table "T" give
           // /QSYS.LIB/LIB.LIB/T.FILE.
           QSYSObjectPathName  name               = new QSYSObjectPathName(db, tableName, "FILE");
           System.out.println("path="+name.getPath());
           SequentialFile      sequentialFile     = new SequentialFile(as400, name.getPath());

           RecordFormat recordFormat = getRecordFormat(sequentialFile);
           sequentialFile.setRecordFormat(recordFormat);
           // Opened write-only with blockingFactor as the record blocking size and commit lock
           // level none.
           sequentialFile.open(AS400File.WRITE_ONLY, blockingFactor, AS400File.COMMIT_LOCK_LEVEL_NONE);

           BufferedReader in = new BufferedReader(new FileReader(fname));
           String line="";
           FieldDescription fieldDescription=null;

           // Both vectors are reused for every line; fields is cleared at the end of each line,
           // records2write after each block write.
           Vector fields = new Vector();
           Vector records2write = new Vector();
           long uploaded = 0;
           int batchCnt = 0;
           while ( (line = in.readLine()) != null ) {
                 CustomTokenizer st = new CustomTokenizer(line,delim);
                 while ( st.hasNext() )
                        fields.add(st.nextToken());

                 Record record = recordFormat.getNewRecord();
                 String[] fieldNames = recordFormat.getFieldNames();
                 int fieldCount = fieldNames.length;
                 for (int i = 0; i < fields.size(); i++)
                 {
                    if ( fields.elementAt(i) != null ) {
                       // Fields beyond the record's field count are skipped, and record fields
                       // with no token on a short line are never set.
                       if ( i >= fieldCount ) {
                            continue;
                       }
                         fieldDescription = recordFormat.getFieldDescription(i);
                         AS400DataType type = fieldDescription.getDataType();
                         // A 2-byte binary field takes a Short; a blank token sets the field to
                         // null, and a non-numeric token throws NumberFormatException, which ends
                         // the whole import with FAIL.
                         if (type instanceof AS400Bin2) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                  record.setField(i, new Short(temp));
                             }else {
                               record.setField(i, null);
                             }
                         } else if (type instanceof AS400Bin4 ||
                             type instanceof AS400UnsignedBin2   ) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                  record.setField(i, new Integer(temp));
                             }else {
                               record.setField(i, null);
                             }
                         } else if (type instanceof AS400Text) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp.length() > fieldDescription.getLength() ) {
                                temp = temp.substring(0, fieldDescription.getLength());
                             }
                             record.setField(i, temp);
                         } else if (type instanceof AS400Bin8) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                  record.setField(i, new Long(temp));
                             }else {
                               record.setField(i, null);
                             }
                         } else if (type instanceof AS400ZonedDecimal) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                   record.setField(i, new BigDecimal(temp));
                             }else {
                               record.setField(i, null);
                             }
                         }else if (type instanceof AS400PackedDecimal) {
                             String temp = (String)fields.elementAt(i);
                             // Packed values keep only the field's decimal positions, so "12.755"
                             // goes into a DECIMAL(7,2) as 12.75 and into a DECIMAL(7,0) as 12.
                             int dot = temp.indexOf(".");
                             int decimals = ((AS400PackedDecimal)type).getNumberOfDecimalPositions();
                             // The extra digits are cut, not rounded, and this happens before the
                             // blank check; a token without a dot passes unchanged.
                             if ( dot != -1 && temp.length() > dot + 1 + decimals ) {
                                 temp = temp.substring(0, dot + 1 + decimals);
                             }
                             if ( temp != null && temp.trim().length() > 0 ) {
                                   record.setField(i, new BigDecimal(temp));
                             }else {
                               record.setField(i, null);
                             }
                         } else if (type instanceof AS400Float4) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                 record.setField(i, new Float(temp));
                             }else {
                               record.setField(i, null);
                             }

                         } else if (type instanceof AS400Float8) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                 record.setField(i, new Double(temp));
                             }else {
                                 record.setField(i, null);
                             }
                         } else if (type instanceof AS400UnsignedBin4) {
                             String temp = (String)fields.elementAt(i);
                             if ( temp != null && temp.trim().length() > 0 ) {
                                 record.setField(i, new Long(temp));
                             } else {
                               record.setField(i, null);
                             }
                         }
                    }
                 }
                 records2write.add(record);
                 // The current record is counted first, so each write holds blockingFactor records.
                 batchCnt++;
                 // With blockingFactor 1000, the 1000th line triggers a write of 1000 records,
                 // uploaded becomes 1000 and the counter restarts.
                 if ( batchCnt > 0 && (batchCnt % blockingFactor) == 0 ) {
                      sequentialFile.write((Record[])records2write.toArray(new Record[records2write.size()]));
                      uploaded+=batchCnt;
                      batchCnt=0;
                      records2write.clear();
                      if (uploaded > 0 ) System.out.println("upload:"+uploaded);
                 }
                 // Clearing here makes the next line's tokens start again at index 0.
                 fields.clear();
           }
           in.close();

           // The total is taken before the last partial block is written: 2500 lines with
           // blockingFactor 1000 give two full writes, a final write of 500 and a count of 2500.
           long count = uploaded + records2write.size();
           sequentialFile.write((Record[])records2write.toArray(new Record[records2write.size()]));
           sequentialFile.close();
           // Ends the AS400 connection that this import opened.
           as400.disconnectAllServices();
           if (count > 0 ) System.out.println("upload:"+count);
           System.out.println("done");
           long end = System.currentTimeMillis();
           System.out.println("time taken:"+ (end-start));
       }catch(Exception e){
           rc = FAIL;
           System.out.println(e);
           e.printStackTrace();
       }
       return rc;
  }

  /**
   * Order of tests matters: "##" remarks come first, EXPORT is tested before SELECT because an
   * export line also holds a select, and SELECT or CALL before IMPORT. Keywords match only in all
   * upper or all lower case, followed by a space, anywhere in the line, so "Select x" is MISC_CMD
   * while an update containing "select " is SELECT_CALL_CMD.
   */
  public static int commandType( String command ) {
        int type;
        try {
         if (command == null || command.length() == 0 )
              return SKIP;
         // A one-character line makes substring(0,2) throw; the catch below prints it and returns
         // SKIP.
         if (command.substring(0,2).equals("##") )
              return REMARK;
         if (command.indexOf("EXPORT ") != -1 || command.indexOf("export ") !=-1 )
             type = EXPORT_CMD;
         else if (command.indexOf("SELECT ") != -1 || command.indexOf("select ") !=-1 || command.indexOf("CALL ")!=-1 || command.indexOf("call ") != -1)
             type = SELECT_CALL_CMD;
         else if (command.indexOf("IMPORT ") != -1 || command.indexOf("import ") !=-1 )
             type = IMPORT_CMD;
         else
             type = MISC_CMD;

         return type;
        }catch(Exception e ) {
            System.out.println("Fail to parse line:"+command);
            e.printStackTrace();
            return SKIP;
        }
     }

  private static int doExport(String command, CallableStatement cst, Connection conn)
  {
        int rc=SUCCESS;
        PrintWriter writer=null;
        try {
            int toIndex = command.indexOf(" to ");
            int selectIndex = command.indexOf("select");

            if ( selectIndex == -1 ) {
                 selectIndex = command.indexOf("SELECT");
            }
            if ( selectIndex == -1 ) {
                 selectIndex = command.indexOf("call");
                 if ( selectIndex == -1 ) {
                      selectIndex = command.indexOf("CALL");
                 }
                 if ( selectIndex == -1 )
                      throw new Exception("Unsupported function:"+command);
            }
            String fname = command.substring(toIndex+3,selectIndex).trim();
            String query = command.substring(selectIndex).trim();

            // The output file is created or emptied before the dry-run check, so even a dry run
            // touches it.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(fname)));
            if ( noExec == 1 ) {
                 System.out.println("doSelect("+query+",cst,conn,writer)");
            }else {
                  rc = doSelect(query, cst, conn, writer);
            }
        }catch(Exception e) {
             rc = FAIL;
             // On success doSelect has already closed the writer; it is closed here only when a
             // failure occurs.
             if ( writer != null )
                  writer.close();
             System.out.println("doExport error:"+command);
             e.printStackTrace();
        }
        return rc;
  }

  /**
   * Splits on a literal "|" whatever delim holds: "a||b" gives [a, "", b], and a trailing "|" adds
   * no empty field.
   */
  static Vector parse(String line) {
         Vector fields = new Vector();
         CustomTokenizer st = new CustomTokenizer(line,"|");
                 while ( st.hasNext() )
                       fields.addElement(st.nextToken());
         return fields;
  }


  /**
   * Reads the column types of db.tableName from a query whose condition matches no row, builds
   * "insert into db.table values(?,...)" with one marker per column, e.g. "values(?,?,?)" for
   * three columns, and binds token i-1 of each line to column i. Extra tokens are ignored, and any
   * exception goes up to doImport, which returns FAIL.
   */
  private static int JDBCInsert( String fname, String db, String tableName, CallableStatement cst, Connection conn) throws Exception
  {
        int rc = SUCCESS;
        int i=0;
        StringBuffer head = new StringBuffer("insert into ");
        head.append(db).append(".").append(tableName);
        head.append(" values(");
        CallableStatement selectCst = conn.prepareCall("select * from " + db + "." + tableName+" where 1=2");
        ResultSet crs = selectCst.executeQuery();
        ResultSetMetaData    rsmd          = crs.getMetaData();
        int                  columnCount   = rsmd.getColumnCount();
        System.out.println("columnCount = " + columnCount);
        String []   columnName             = new String[columnCount+1];
        int []       columnType             = new int[columnCount+1];
        for (i=1; i<=columnCount; i++) {
            columnName[i] = rsmd.getColumnName(i);
            columnType[i] = rsmd.getColumnType(i);
        }
        for (i=1; i<=columnCount; i++) {
            head.append("?");
            if ( i != columnCount )
                 head.append(",");
        }
        head.append(")");
        PreparedStatement statement = conn.prepareStatement(head.toString());
        int rows=0;
        LineNumberReader in = new LineNumberReader(new FileReader(fname));
        String line="";
        Vector fields=null;


        while ( (line = in.readLine()) != null ) {
            fields = parse(line);
            rows++;
            for (i=1; i<=columnCount; i++) {
                 switch (columnType[i]) {
                    case Types.TINYINT:
                    case Types.BIGINT :
                    case Types.INTEGER:
                    case Types.SMALLINT:
                         // A line with fewer fields than the table's columns throws
                         // ArrayIndexOutOfBounds. An empty or blank field is stored as 0.
                         if ( fields.elementAt(i-1) != null && ((String)fields.elementAt(i-1)).trim().length() > 0 )
                              statement.setObject(i, fields.elementAt(i-1), columnType[i]);
                         else
                            statement.setInt(i, 0);
                         break;
                    case Types.CHAR :
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR :
                    case Types.DATE :
                    case Types.TIME:
                    case Types.TIMESTAMP:
                         // Text, date and time tokens are passed as strings with the column's
                         // type, leaving the conversion to the driver; an empty token is sent as
                         // an empty string, not as null.
                         String temp = (String)fields.elementAt(i-1);
                         if ( temp != null ) {
                            statement.setObject(i, temp, columnType[i]);
                         }else
                            statement.setNull(i, columnType[i]);
                         break;
                    case Types.DECIMAL:
                    case Types.DOUBLE:
                    case Types.FLOAT:
                    case Types.NUMERIC:
                    case Types.REAL:
                         if ( fields.elementAt(i-1) != null && ((String)fields.elementAt(i-1)).trim().length() > 0 )
                              statement.setObject(i, fields.elementAt(i-1), columnType[i]);
                         else
                            statement.setDouble(i, 0.00);
                         break;
                    default:
                         if ( fields.elementAt(i-1) != null )
                              statement.setString(i, (String)fields.elementAt(i-1));
                         else
                            statement.setNull(i, columnType[i]);
                         break;
                 }
            }
            // With blockingFactor 1000, rows 1 to 999 are queued and echoed, and row 1000 is
            // queued and the batch of 1000 executed; rows left after the last full batch run at
            // the final executeBatch.
            if ( rows > 0 && ( rows % blockingFactor ) == 0 ) {
                 statement.addBatch();
                 statement.executeBatch();
                 statement.clearBatch();
            } else {
                 System.out.println(line);

                 statement.addBatch();
            }

            if (rows%PRINT_SIZE == 0)  System.out.println("rows inserted=" + rows + "\n");

        }
        statement.executeBatch();
        in.close();
        statement.close();
        selectCst.close();
        return rc;
  }

  private static int doImport( String command)
  {
        int rc=SUCCESS;
        try {
             int from = command.indexOf(" from ");
             int into = command.indexOf("into");

             String fname = command.substring(from+5,into).trim();
             String query = command.substring(into+5).trim();
             String dbName = "";
             String tableName = "";
             int dot = query.indexOf(".");
             if ( dot != -1 ) {
                 dbName = query.substring(0,dot);
                 tableName = query.substring(dot+1);
             } else {
                 tableName = query;
             }
             if ( noExec == 1) {
                   System.out.println("RLImport:("+fname+","+dbName+","+tableName+")");
             }else {
                  rc = RLImportFile(fname, dbName, tableName);
             }
        }catch(Exception e) {
             rc = FAIL;
             System.out.println("doImport error:"+command);
             e.printStackTrace();
        }
        return rc;
  }

  /**
   * Parses the line exactly like the record-level overload but loads through JDBCInsert on the
   * shared connection.
   */
  private static int doImport( String command, CallableStatement cst, Connection conn)
  {
        int rc=SUCCESS;
        try {
             int from = command.indexOf(" from ");
             int into = command.indexOf("into");

             String fname = command.substring(from+5,into).trim();
             String query = command.substring(into+5).trim();
             String dbName = "";
             String tableName = "";
             int dot = query.indexOf(".");
             if ( dot != -1 ) {
                 dbName = query.substring(0,dot);
                 tableName = query.substring(dot+1);
             } else {
                 tableName = query;
             }
             if ( noExec == 1) {
                   System.out.println("JDBCInsert:("+fname+","+dbName+","+tableName+"cst,conn)");
             }else
                  rc = JDBCInsert(fname,dbName,tableName, cst, conn);
        }catch(Exception e) {
             rc = FAIL;
             e.printStackTrace();
        }
        return rc;
  }

  /**
   * Returns the update count from executeUpdate, e.g. 3 for a delete of three rows, so main's exit
   * code can be a positive count, or FAIL when the statement throws.
   */
  private static int doMisc( String command , Connection conn) {
     int rc = 0;
     if ( noExec == 1) {
           System.out.println("ExecuteUpdate(" + command + ")");
           return rc;
     }
     try {
        Statement st = conn.createStatement();
        rc = st.executeUpdate(command);
        System.out.println("return code:"+rc);
     }catch(Exception se) {
          System.out.println("Update failed: " + se);
          rc = FAIL;
     }
     return rc;
  }

  /**
   * Loads the properties bundle of the given name from the class path; keys that are absent keep
   * their defaults. A non-numeric value throws NumberFormatException, which main's outer catch
   * turns into FAIL before any command runs.
   */
  private static void init(String name)
  {
     PropertyResourceBundle bundle =  (PropertyResourceBundle) PropertyResourceBundle.getBundle(name);
     Enumeration keys = bundle.getKeys();
     String key;
     while ( keys.hasMoreElements() ) {
       key = (String)keys.nextElement();
       if ( key.equals("PrintSize") ) {
            PRINT_SIZE = Integer.parseInt(bundle.getString("PrintSize"));
       }
       if ( key.equals("BlockingFactor") ) {
            blockingFactor = Integer.parseInt(bundle.getString("BlockingFactor"));
       }
       if ( key.equals("UseRecordLevel") ) {
            useRecordLevelFlag = Integer.parseInt(bundle.getString("UseRecordLevel"));
       }
       if ( key.equals("NoExec")) {
            noExec = Integer.parseInt(bundle.getString("NoExec"));
       }
     }
     System.out.println("PRINT_SIZE:"+PRINT_SIZE);
  }

  /**
   * Echoes, classifies and handles each script line in order. Most handlers catch their own errors
   * and return FAIL, and the script goes on, but doSelect throws, so a failing select or call ends
   * the script with FAIL. Remark and blank lines leave exitCode as the previous command set it.
   */
  public static void main(String[] args) {
      String clientName = "DB2jClient";
      Connection conn=null;
      String line="";
      int commandType=0,
          exitCode=0;
      try {
             long start = System.currentTimeMillis();
             init(clientName);
             if ( noExec == 0 ) {
               DBConnectManager dbcm = new DBConnectManager(clientName);
               conn = dbcm.getConnection();
               DBConnParameter dbcp = DBConnectManager.getConnectParam(clientName);
               userId = dbcp.getUserID();
               password = dbcp.getPassword();
               system = dbcp.getServername();
             }

             CallableStatement cst = null;
             try {
                  // A missing first argument throws here and ends the run with FAIL.
                  LineNumberReader in = new  LineNumberReader(new FileReader(args[0]));
                  while ( ((line = in.readLine()) != null )  ) {
                    System.out.println(line);
                    commandType = commandType(line);
                    System.out.println("cmdType="+commandType);
                    switch (commandType) {
                      case SELECT_CALL_CMD:
                           exitCode = doSelect(line, cst, conn, null);
                           break;
                      case IMPORT_CMD:
                           if ( useRecordLevelFlag == 0 )
                                exitCode = doImport(line, cst, conn);
                           else
                               exitCode = doImport(line);
                           break;
                      case EXPORT_CMD:
                           exitCode = doExport(line, cst, conn);
                           break;
                      case MISC_CMD:
                           exitCode = doMisc( line, conn );
                           break;
                      default:
                             break;
                    }
                    long end = System.currentTimeMillis();
                    // The elapsed time is counted from the start of the run, not per command.
                    System.out.println("elapsed time:"+(end-start));
                  }
             }catch(SQLException se) {
                   se.printStackTrace();
                   System.out.println("SQLException: " + se.toString()+" errCode "+se.getErrorCode());
                   exitCode = FAIL;
                   // Rethrowing lets the outer catch set FAIL and the finally block close the
                   // connection.
                   throw se;
             } catch(Exception e){
                    e.printStackTrace();
                    System.out.println(e.getMessage());
                    exitCode = FAIL;
                    throw e;
             }
       }catch(Exception e) {
            exitCode = FAIL;
            System.out.println(e.getMessage());
       }
       finally {
          try {
             // When no connection was opened, conn is null and the exception from close is ignored
             // by the empty catch.
             conn.close();
             conn=null;
          }catch(Exception e){}
       }
       System.exit(exitCode);
  }
}

/*
 * Tests DB2jClient and CustomTokenizer, mostly by running DB2jClient's main in a child JVM on a
 * script written to a temporary folder. run loads the shipped DB2jClient.properties, applies the
 * given overrides, saves them as conf/DB2jClient.properties, writes the script, then calls java,
 * which returns the child's merged output and records its exit status in exitCode. Tests must
 * therefore read exitCode right after the call they check. The last two tests call commandType and
 * the tokenizer directly, without a child JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DB2jClientTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Overwritten by every call to java, so it holds the status of the most recent child only.
   */
  int exitCode;

  void write(String name, String text) throws Exception {
      Files.writeString(new File(tmp.getRoot(), name).toPath(), text);
  }

  String read(String name) throws Exception {
      return Files.readString(new File(tmp.getRoot(), name).toPath());
  }

  // A child JVM (main calls System.exit) in the test's folder, whose classpath starts with the
  // folder conf, where run puts the settings that override the shipped DB2jClient.properties.
  String java(String... args) throws Exception {
      // Uses the java binary of the running JVM, and puts conf ahead of the test classpath so the
      // child finds the overriding properties first.
      List<String> cmd = new ArrayList<>(Arrays.asList(
          new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
          "conf" + File.pathSeparator + System.getProperty("java.class.path")));
      cmd.addAll(Arrays.asList(args));
      // Running in the temporary folder makes relative names in scripts, such as in.txt and
      // out.txt, resolve there; merging stderr lets assertions also see error text.
      Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
      // Reading all output before waitFor keeps the child from blocking on a full pipe.
      String out = new String(p.getInputStream().readAllBytes());
      exitCode = p.waitFor();
      return out;
  }

  String run(String script, String... settings) throws Exception {
      Properties p = new Properties();
      p.load(getClass().getResourceAsStream("/DB2jClient.properties"));
      // Each setting is split at its first '=', so "BlockingFactor=2" sets key BlockingFactor to
      // "2" and leaves every other shipped key as it was.
      for (String s : settings)
           p.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
      // FileWriter does not create parent folders, so conf must exist first; mkdir on an existing
      // folder just returns false.
      new File(tmp.getRoot(), "conf").mkdir();
      try (FileWriter w = new FileWriter(new File(tmp.getRoot(), "conf/DB2jClient.properties"))) {
           p.store(w, null);
      }
      write("script.txt", script);
      return java("DB2jClient", "script.txt");
  }

  static final String TABLE = "create schema lib\ncreate table lib.t (id integer, name char(5), amt decimal(12,2))\n";

  @Test public void statementRunsWithExecuteUpdate() throws Exception {
      String out = run(TABLE + "insert into lib.t values(1, 'a', 2)\n");
      assertTrue(out, out.contains("return code:1"));
      // Here the expected exit status, 1, equals the single inserted row's update count.
      assertEquals(1, exitCode);
  }

  @Test public void selectAndCallPrintRows() throws Exception {
      String out = run(TABLE + "insert into lib.t values(1, 'abc', 2.5)\nselect * from lib.t\ncall abs(-5)\n");
      // Columns are joined by '|', and amt, a decimal(12,2), prints 2.5 as 2.50.
      assertTrue(out, out.contains("columnCount = 3\n1|abc|2.50\n"));
      assertTrue(out, out.contains("columnCount = 1\n5\n"));
  }

  @Test public void exportWritesNumbersWholeAndNullsEmpty() throws Exception {
      run("create table n (b bigint, n numeric(5,2), d decimal(12,2), f float)\n"
          + "insert into n values(1, 2.5, 1234567.89, 0.1234567890123)\ninsert into n values(null, null, null, null)\n"
          + "export to out.txt select * from n\n");
      // Export writes numbers without padding to their scale (2.5, not 2.50) and each null as an
      // empty field, so four nulls become "|||".
      assertEquals("1|2.5|1234567.89|0.1234567890123\n|||\n", read("out.txt"));
  }

  @Test public void jdbcImportInsertsEveryLine() throws Exception {
      write("in.txt", "1|a|77.50\n2|b|3\n3|c|0.25\n|d| \n");
      String out = run(TABLE + "import from in.txt into lib.t\nselect * from lib.t\n", "BlockingFactor=2");
      // The fourth line's empty id becomes 0 and its blank amount 0.00; select output separates
      // rows with an empty line.
      assertTrue(out, out.contains("1|a|77.50\n\n2|b|3.00\n\n3|c|0.25\n\n0|d|0.00\n"));
  }

  @Test public void dryRunPrintsWithoutConnecting() throws Exception {
      // With NoExec=1 the client prints each call instead of running it, so in.txt need not exist.
      String out = run(TABLE + "import from in.txt into lib.t\nexport to out.txt select * from lib.t\n", "NoExec=1");
      assertTrue(out, out.contains("ExecuteUpdate(create schema lib)"));
      assertTrue(out, out.contains("JDBCInsert:(in.txt,lib,tcst,conn)"));
      assertTrue(out, out.contains("doSelect(select * from lib.t,cst,conn,writer)"));
      out = run("import from in.txt into lib.t\n", "NoExec=1", "UseRecordLevel=1");
      assertTrue(out, out.contains("RLImport:(in.txt,lib,t)"));
      // No database file appears in the folder, so the dry run never connected.
      assertFalse(new File(tmp.getRoot(), "db2j.mv.db").exists());
  }

  @Test public void remarksSkippedAndFailuresExit255() throws Exception {
      // The "##" line is a remark and the empty line is skipped, so only the create runs and the
      // status is 0.
      String out = run("## select * from lib.t\n\ncreate schema lib\n");
      assertFalse(out, out.contains("not found"));
      assertEquals(0, exitCode);
      run("select * from lib.nosuch\n");
      assertEquals(255, exitCode);
      run("update lib.nosuch set x=1\n");
      assertEquals(255, exitCode);
      // A missing script file also ends with status 255.
      java("DB2jClient", "missing.txt");
      assertEquals(255, exitCode);
  }

  @Test public void tokenizerMainPrintsTokens() throws Exception {
      write("c:\\test.dat", "x|y\n");
      assertEquals("token=x\ntoken=y\n", java("CustomTokenizer"));
  }

  @Test public void recordLevelImportWritesRecords() throws Exception {
      write("in.txt", "1|alpha|12.755|3.5|1.25|3\n2|a very long text|7|8.25|2.5|-4\n");
      String out = run("create schema lib\ncreate table lib.rl (id integer, name char(5), amt decimal(7,2), z numeric(5,2), d double, s smallint)\n"
          + "import from in.txt into lib.rl\nselect * from lib.rl\n", "UseRecordLevel=1");
      // char(5) cuts "a very long text" to "a ver", and decimal(7,2) shows 12.755 as 12.75 and 7
      // as 7.00.
      assertTrue(out, out.contains("1|alpha|12.75|3.5|1.25|3\n\n2|a ver|7.00|8.25|2.5|-4\n"));
  }

  @Test public void recordLevelWritesEachBlockingFactor() throws Exception {
      write("in.txt", "1\n2\n3\n4\n5\n");
      String out = run("create schema lib\ncreate table lib.rl (id integer)\nimport from in.txt into lib.rl\n"
          + "select count(*) from lib.rl\n", "UseRecordLevel=1", "BlockingFactor=2");
      // Five lines with BlockingFactor=2 upload after rows 2 and 4, then the remaining row 5.
      assertTrue(out, out.contains("upload:2\nupload:4\nupload:5\n"));
      assertTrue(out, out.contains("columnCount = 1\n5\n"));
  }

  @Test public void recordLevelEmptyFileImportsNothing() throws Exception {
      write("in.txt", "");
      String out = run("create schema lib\ncreate table lib.rl (id integer)\nimport from in.txt into lib.rl\n"
          + "select count(*) from lib.rl\n", "UseRecordLevel=1");
      assertTrue(out, out.contains("Detected empty data file! No import done."));
      assertTrue(out, out.contains("columnCount = 1\n0\n"));
  }

  @Test public void commandTypeClassifiesLines() {
      assertEquals(DB2jClient.SKIP, DB2jClient.commandType(""));
      assertEquals(DB2jClient.SKIP, DB2jClient.commandType("x"));
      assertEquals(DB2jClient.REMARK, DB2jClient.commandType("## select * from t"));
      assertEquals(DB2jClient.EXPORT_CMD, DB2jClient.commandType("export to f select * from t"));
      assertEquals(DB2jClient.SELECT_CALL_CMD, DB2jClient.commandType("call abs(-5)"));
      assertEquals(DB2jClient.IMPORT_CMD, DB2jClient.commandType("import from f into l.t"));
      // "Select" with a capital S is not classed as a query, so the keyword match is case
      // sensitive.
      assertEquals(DB2jClient.MISC_CMD, DB2jClient.commandType("Select * from t"));
  }

  @Test public void tokenizerKeepsEmptyFieldsButNoTrailingOne() {
      CustomTokenizer st = new CustomTokenizer("a||b", "|");
      assertEquals("a", st.nextToken());
      assertEquals("", st.nextToken());
      assertEquals("b", st.nextToken());
      assertFalse(st.hasNext());
      // A trailing delimiter yields no extra empty token, unlike the empty field between two
      // delimiters above.
      st = new CustomTokenizer("a|", "|");
      assertEquals("a", st.nextToken());
      assertFalse(st.hasNext());
  }
}

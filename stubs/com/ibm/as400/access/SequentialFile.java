/*
 * Stand-in for the IBM i host's record-level file access, which no machine here has: it replaces
 * jt400's SequentialFile with only the members that DB2jClient calls. The physical file
 * /QSYS.LIB/LIB.LIB/FILE.FILE is the table LIB.FILE of the database that DB2jClient.properties
 * names, as DB2 for i serves its physical files as tables. Every other jt400 class is the real one.
 * It is a test source, ahead of the jt400 jar on the classpath; leave it out to reach a real IBM i.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import sg.aia.webservice.utility.database.DBConnectManager;

public class SequentialFile {
  String library;
  String file;
  RecordFormat recordFormat;
  Connection conn;
  PreparedStatement insert;

  /**
   * This stub ignores the AS400 argument and keeps only the library and file names; jt400 works on
   * the file of that system.
   */
  public SequentialFile(AS400 system, String name) {
      QSYSObjectPathName path = new QSYSObjectPathName(name);
      library = path.getLibraryName();
      file = path.getObjectName();
  }

  private Connection connection() throws SQLException {
      if ( conn == null )
           conn = new DBConnectManager("DB2jClient").getConnection();
      return conn;
  }

  public RecordFormat getRecordFormat() {
      return recordFormat;
  }

  public void setRecordFormat(RecordFormat recordFormat) {
      this.recordFormat = recordFormat;
  }

  // Describes the table's columns the way DB2 for i describes a physical file's fields.
  public void setRecordFormat() throws SQLException {
      RecordFormat format = new RecordFormat(file);
      ResultSet columns = connection().getMetaData().getColumns(null, library, file, null);
      while ( columns.next() ) {
           String name = columns.getString("COLUMN_NAME");
           int size = columns.getInt("COLUMN_SIZE");
           int scale = columns.getInt("DECIMAL_DIGITS");
           switch (columns.getInt("DATA_TYPE")) {
              case Types.SMALLINT:
                   format.addFieldDescription(new BinaryFieldDescription(new AS400Bin2(), name));
                   break;
              case Types.INTEGER:
                   format.addFieldDescription(new BinaryFieldDescription(new AS400Bin4(), name));
                   break;
              case Types.BIGINT:
                   format.addFieldDescription(new BinaryFieldDescription(new AS400Bin8(), name));
                   break;
              case Types.DECIMAL:
                   format.addFieldDescription(new PackedDecimalFieldDescription(new AS400PackedDecimal(size, scale), name));
                   break;
              case Types.NUMERIC:
                   format.addFieldDescription(new ZonedDecimalFieldDescription(new AS400ZonedDecimal(size, scale), name));
                   break;
              case Types.REAL:
                   format.addFieldDescription(new FloatFieldDescription(new AS400Float4(), name));
                   break;
              case Types.DOUBLE:
                   format.addFieldDescription(new FloatFieldDescription(new AS400Float8(), name));
                   break;
              default:
                   format.addFieldDescription(new CharacterFieldDescription(new AS400Text(size), name));
                   break;
           }
      }
      columns.close();
      recordFormat = format;
  }

  /**
   * This stub ignores openType, blockingFactor and commitLockLevel, which jt400 uses to open the
   * file; it only prepares one insert.
   */
  public void open(int openType, int blockingFactor, int commitLockLevel) throws SQLException {
      StringBuffer sql = new StringBuffer("insert into ");
      sql.append(library).append(".").append(file).append(" values(");
      for (int i = 0; i < recordFormat.getNumberOfFields(); i++)
           sql.append(i == 0 ? "?" : ",?");
      sql.append(")");
      insert = connection().prepareStatement(sql.toString());
  }

  public void write(Record[] records) throws SQLException, IOException {
      for (int r = 0; r < records.length; r++) {
           for (int i = 0; i < records[r].getNumberOfFields(); i++)
                insert.setObject(i+1, records[r].getField(i));
           insert.addBatch();
      }
      insert.executeBatch();
  }

  public void close() throws SQLException {
      if ( insert != null )
           insert.close();
      if ( conn != null )
           conn.close();
  }
}

package sg.aia.webservice.utility.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ResourceBundle;

/**
 * Opens the JDBC connection that the named settings bundle describes (URL, UserID, Password,
 * ServerName): DB2jClient.properties, the same bundle that DB2jClient.init reads.
 */
public class DBConnectManager {
  DBConnParameter param;

  public DBConnectManager(String name) {
      param = getConnectParam(name);
  }

  public Connection getConnection() throws SQLException {
      return DriverManager.getConnection(param.getURL(), param.getUserID(), param.getPassword());
  }

  public static DBConnParameter getConnectParam(String name) {
      // getBundle and getString throw MissingResourceException when the bundle or any of the four
      // keys is missing, so the constructor fails before any connection is tried.
      ResourceBundle bundle = ResourceBundle.getBundle(name);
      return new DBConnParameter(bundle.getString("URL"), bundle.getString("UserID"),
                                 bundle.getString("Password"), bundle.getString("ServerName"));
  }
}

package sg.aia.webservice.utility.database;

/**
 * The connection settings of one client: JDBC URL, user, password and the server's host name.
 */
public class DBConnParameter {
  String url;
  String userID;
  String password;
  String servername;

  /**
   * The values are stored as given and never checked, so a null or empty setting passes through to
   * the driver.
   */
  public DBConnParameter(String url, String userID, String password, String servername) {
      this.url = url;
      this.userID = userID;
      this.password = password;
      this.servername = servername;
  }

  public String getURL() { return url; }

  public String getUserID() { return userID; }

  public String getPassword() { return password; }

  public String getServername() { return servername; }
}

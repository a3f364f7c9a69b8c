/*
 * Carries a numeric error code plus two message strings. Both strings come from one message key:
 * one is resolved through CliUtils.getMessage and the other through CliUtils.getLocalizedMessage,
 * so callers can show either form. The two-argument constructor passes an empty argument array to
 * the three-argument one. The detailed message is never set by a constructor and stays null until
 * setDetailedMessage is called.
 */
package oracle.essbase.restcli.pojo;

import oracle.essbase.restcli.utils.CliUtils;

public class CliException extends Exception {
  private static final long serialVersionUID = 1L;

  private int errorCode;
  private String errorMessage;
  private String localizedErrorMessage;
  private String detailedMessage;

  public CliException(int errorCode, String errorMessageKey) {
    this(errorCode, errorMessageKey, new Object[] {});
  }

  public CliException(int errorCode, String errorMessageKey, Object[] errorMessageArgs) {
    super();
    this.errorCode = errorCode;

    // A null, empty or whitespace-only key skips both CliUtils lookups and leaves both messages as
    // "". For example, a key of "  " trims to length 0 and gives two empty strings rather than
    // nulls.
    if (errorMessageKey == null || errorMessageKey.trim().length() == 0) {
      this.errorMessage = "";
      this.localizedErrorMessage = "";
    }
    else {
      this.errorMessage = CliUtils.getMessage(errorMessageKey, errorMessageArgs);
      this.localizedErrorMessage = CliUtils.getLocalizedMessage(errorMessageKey,errorMessageArgs);
    }
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getLocalizedErrorMessage() {
    return localizedErrorMessage;
  }

  public void setLocalizedErrorMessage(String localizedErrorMessage) {
    this.localizedErrorMessage = localizedErrorMessage;
  }

  public String getDetailedMessage() {
    return detailedMessage;
  }

  public void setDetailedMessage(String detailedMessage) {
    this.detailedMessage = detailedMessage;
  }

}

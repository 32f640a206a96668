package tv.zalvetra.console.api.store;

import tv.zalvetra.console.http.PostRequest;

/**
 * Simple POST request to confirm a login
 */
public class ConfirmationRequest extends PostRequest
{
  /**
   * The login is sent as the login parameter of this POST.
   */
  public ConfirmationRequest(final String login)
  {
    addParameter("login", login);
  }

  @Override
  public String getUrlPath() {
      return "/api/v1/gamers/confirmation";
  }
}

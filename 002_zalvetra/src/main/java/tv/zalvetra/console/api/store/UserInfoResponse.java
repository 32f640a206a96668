/*
 * Parses the gamer object of a server reply into GamerInfo and converts it into a UserInfo.
 */
package tv.zalvetra.console.api.store;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.ResponseParser;
import tv.zalvetra.console.api.UserInfo;

/**
 * Simple response wrapper for gamer responses
 */
public class UserInfoResponse implements ResponseParser<UserInfo>
{
  GamerInfo gamer;

  public UserInfoResponse()
  {
  }

  @Override
  public UserInfo getResult()
  {
    return toUserInfo();
  }

  public UserInfo toUserInfo()
  {
    // gamer is set only by parseJson, so calling getResult before a successful parse throws
    // NullPointerException.
    return new UserInfo(gamer.username,gamer.email,gamer.founder,gamer.uuid);
  }

  @Override
  public void parseJson(JSONObject json) throws JSONException
  {
    // The reply must contain a gamer object, or getJSONObject throws.
    gamer = new GamerInfo(json.getJSONObject("gamer"));
  }

  @Override
  public void parseBundle(Bundle bundle)
  {
    // No bundle parsing
  }
}

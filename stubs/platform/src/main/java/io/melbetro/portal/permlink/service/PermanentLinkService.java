package io.melbetro.portal.permlink.service;

import io.melbetro.portal.permlink.model.PermanentLinkObject;

/** Stand-in for the portal's permanent links: /portal/permlink/&lt;type&gt;/&lt;id&gt;, which the host resolves. */
public class PermanentLinkService {

  public String getLink(PermanentLinkObject object) {
    return "/portal/permlink/" + object.getObjectType() + "/" + object.getObjectId();
  }
}

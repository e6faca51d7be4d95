package io.melbetro.portal.permlink.model;

import lombok.Value;

/** Stand-in for the portal's object of a permanent link: its type ("task") and id. */
@Value
public class PermanentLinkObject {
  String objectType;

  String objectId;
}

package org.welvelix.social.core.profileproperty;

/** Stand-in for the platform's profile properties: the task tools are given it and call nothing of it. */
public class ProfilePropertyService {
}

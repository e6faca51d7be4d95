package juzu.request;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Stand-in for the framework's security context of a request: its signed-in user. */
@Getter
@AllArgsConstructor
public class SecurityContext {

  private final String remoteUser;
}

package juzu;

import lombok.Getter;

/** Stand-in for the framework's response of a controller: content, a redirect, or a dispatch to a handler. */
public abstract class Response {

  public static Content ok(CharSequence content) {
    return new Content(200).content(content);
  }

  public static Content status(int status) {
    return new Content(status);
  }

  public static Redirect redirect(String location) {
    return new Redirect(location);
  }

  /** A body with its status and mime type, text/html unless told. */
  @Getter
  public static class Content extends Response {
    private final int status;

    private String    mimeType = "text/html";

    private String    content  = "";

    Content(int status) {
      this.status = status;
    }

    public Content content(CharSequence body) {
      this.content = body.toString();
      return this;
    }

    public Content withMimeType(String type) {
      this.mimeType = type;
      return this;
    }
  }

  @Getter
  public static class Redirect extends Response {
    private final String location;

    Redirect(String location) {
      this.location = location;
    }
  }
}

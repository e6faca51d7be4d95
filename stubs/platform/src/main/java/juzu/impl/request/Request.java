package juzu.impl.request;

import javax.portlet.BaseURL;
import javax.portlet.MimeResponse;

import juzu.request.Phase;

/**
 * Stand-in for the framework's request: the dispatches to a handler, whose URLs are built on the
 * thread's current portlet response.
 */
public class Request {

  /** The parameter that names the handler of a request. */
  public static final String               OPERATION = "juzu.op";

  private static final ThreadLocal<MimeResponse> RESPONSE = new ThreadLocal<>();

  private Request() {
  }

  public static void setResponse(MimeResponse response) {
    RESPONSE.set(response);
  }

  public static Phase.Action.Dispatch createActionDispatch(ControllerHandler<Phase.Action> handler, Object... arguments) {
    return new Phase.Action.Dispatch(handler, arguments);
  }

  public static Phase.View.Dispatch createViewDispatch(ControllerHandler<Phase.View> handler, Object... arguments) {
    return new Phase.View.Dispatch(handler, arguments);
  }

  public static Phase.Resource.Dispatch createResourceDispatch(ControllerHandler<Phase.Resource> handler, Object... arguments) {
    return new Phase.Resource.Dispatch(handler, arguments);
  }

  /** The URL of a dispatch: a resource, action or render URL of the current response. */
  public static String url(Phase.Dispatch dispatch) {
    MimeResponse response = RESPONSE.get();
    Phase phase = dispatch.getHandler().getPhase();
    BaseURL url = phase == Phase.RESOURCE ? response.createResourceURL()
                                          : phase == Phase.ACTION ? response.createActionURL() : response.createRenderURL();
    dispatch.getParameters().forEach(url::setParameter);
    return url.toString();
  }
}

package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.a.a.c.t;
import com.google.a.a.c.z;

/**
 * Builder for {@link GratitudeRecordsClient}.
 */
public final class GratitudeRecordsClientBuilder extends com.google.a.a.b.d.a.b {

  /**
   * Returns an instance of a new builder.
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for
   *        none
   */
  public GratitudeRecordsClientBuilder(z transport, com.google.a.a.d.c jsonFactory,
      t httpRequestInitializer) {
    // Requests resolve against root URL plus service path, e.g.
    // .../_ah/api/gratitudeRecordsApi/v1/gratitudeRecords; use setRootUrl to target another
    // server.
    super(
        transport,
        jsonFactory,
        "https://myApplicationId.appspot.com/_ah/api/",
        "gratitudeRecordsApi/v1/",
        httpRequestInitializer,
        false);
  }

  /**
   * The short-named overrides all route to setRootUrl or setServicePath, so each pair sets the
   * same value.
   */
  @Override
  public com.google.a.a.b.d.b a(String rootUrl) {
    return setRootUrl(rootUrl);
  }

  /** Builds a new instance of {@link GratitudeRecordsClient}. */
  public GratitudeRecordsClient build() {
    return new GratitudeRecordsClient(this);
  }

  @Override
  public com.google.a.a.b.d.b b(String servicePath) {
    return setServicePath(servicePath);
  }

  @Override
  public com.google.a.a.b.d.a.b c(String rootUrl) {
    return setRootUrl(rootUrl);
  }

  @Override
  public com.google.a.a.b.d.a.b d(String servicePath) {
    return setServicePath(servicePath);
  }

  public GratitudeRecordsClientBuilder setRootUrl(String rootUrl) {
    // Calls super.c, not this.c, which would loop back through setRootUrl.
    return (GratitudeRecordsClientBuilder) super.c(rootUrl);
  }

  public GratitudeRecordsClientBuilder setServicePath(String servicePath) {
    // Calls super.d, not this.d, for the same reason.
    return (GratitudeRecordsClientBuilder) super.d(servicePath);
  }
}

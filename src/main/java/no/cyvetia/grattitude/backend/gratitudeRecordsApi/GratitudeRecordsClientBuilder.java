package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * Builder for {@link GratitudeRecordsClient}.
 */
public final class GratitudeRecordsClientBuilder extends AbstractGoogleJsonClient.Builder {

  /**
   * Returns an instance of a new builder.
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for
   *        none
   */
  public GratitudeRecordsClientBuilder(HttpTransport transport, JsonFactory jsonFactory,
      HttpRequestInitializer httpRequestInitializer) {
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

  /** Builds a new instance of {@link GratitudeRecordsClient}. */
  public GratitudeRecordsClient build() {
    return new GratitudeRecordsClient(this);
  }

  @Override
  public GratitudeRecordsClientBuilder setRootUrl(String rootUrl) {
    return (GratitudeRecordsClientBuilder) super.setRootUrl(rootUrl);
  }

  @Override
  public GratitudeRecordsClientBuilder setServicePath(String servicePath) {
    return (GratitudeRecordsClientBuilder) super.setServicePath(servicePath);
  }
}

package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * A request of the gratitudeRecordsApi, built from the client, the HTTP method, the URI template
 * below the service path, the JSON content (or null) and the class the response is parsed into.
 */
public abstract class GratitudeRecordRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  public GratitudeRecordRequest(GratitudeRecordsClient client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    super(client, method, uriTemplate, content, responseClass);
  }

  @Override
  public GratitudeRecordRequest<T> set(String fieldName, Object value) {
    return (GratitudeRecordRequest<T>) super.set(fieldName, value);
  }
}

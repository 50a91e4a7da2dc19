package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

import no.cyvetia.grattitude.model.Note;

// A client to GratitudeRecordsApi.

public class GratitudeRecordsClient extends AbstractGoogleJsonClient {

  static {
    // Requires google-api-client 1.x with a minor version of at least 15.
    Preconditions.checkArgument(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. "
        + "You need at least version 1.15 of google-api-client to run version "
        + "1.20.0 of the gratitudeRecordsApi library.", GoogleUtils.VERSION);
  }

  /**
   * @param builder builder holding the transport, JSON factory and service URLs
   */
  GratitudeRecordsClient(GratitudeRecordsClientBuilder builder) {
    // All transport, JSON and URL settings come from the builder.
    super(builder);
  }

  /**
   * Creates a request that deletes the record with the given id.
   *
   * @return the initialized request
   */
  public DeleteRecordRequest deleteRecord(Long id) throws IOException {
    // The id fills the {id} segment of the gratitudeRecords/{id} path.
    DeleteRecordRequest result = new DeleteRecordRequest(this, id);
    // Every factory method hands the new request to initialize() before returning it; new request methods
    // should keep that order.
    initialize(result);
    return result;
  }

  /**
   * Creates a request that uploads the given record.
   *
   * @return the initialized request
   */
  public InsertRecordRequest insertRecord(Note content) throws IOException {
    // The note is sent as the request body.
    InsertRecordRequest result = new InsertRecordRequest(this, content);
    initialize(result);
    return result;
  }

  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    // Only delegates to the superclass.
    super.initialize(httpClientRequest);
  }

  /**
   * Creates a request that lists the records stored after the given date.
   *
   * @return the initialized request
   */
  public ListRecordsRequest listRecords(Long afterDate) throws IOException {
    // afterDate fills the path, e.g. gratitudeRecords/1400000000000.
    ListRecordsRequest result = new ListRecordsRequest(this, afterDate);
    initialize(result);
    return result;
  }

}

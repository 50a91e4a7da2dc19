package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.a.a.b.d.a.a;
import com.google.a.a.f.ak;

import no.cyvetia.grattitude.model.Note;

// A client to GratitudeRecordsApi.

public class GratitudeRecordsClient extends a {

  static {
    // Requires google-api-client 1.x with a minor version of at least 15.
    ak.b(com.google.a.a.b.a_2.a == 1 && com.google.a.a.b.a_2.b >= 15,
        "You are currently running with version %s of google-api-client. "
        + "You need at least version 1.15 of google-api-client to run version "
        + "1.20.0 of the gratitudeRecordsApi library.", com.google.a.a.b.a_2.d);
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
  public DeleteRecordRequest deleteRecord(Long id) {
    // The id fills the {id} segment of the gratitudeRecords/{id} path.
    DeleteRecordRequest result = new DeleteRecordRequest(this, id);
    // Every factory method hands the new request to a() before returning it; new request methods
    // should keep that order.
    a(result);
    return result;
  }

  /**
   * Creates a request that uploads the given record.
   *
   * @return the initialized request
   */
  public InsertRecordRequest insertRecord(Note content) {
    // The note is sent as the request body.
    InsertRecordRequest result = new InsertRecordRequest(this, content);
    a(result);
    return result;
  }

  @Override
  protected void a(com.google.a.a.b.d.c<?> httpClientRequest) {
    // Only delegates to the superclass.
    super.a(httpClientRequest);
  }

  /**
   * Creates a request that lists the records stored after the given date.
   *
   * @return the initialized request
   */
  public ListRecordsRequest listRecords(Long afterDate) {
    // afterDate fills the path, e.g. gratitudeRecords/1400000000000.
    ListRecordsRequest result = new ListRecordsRequest(this, afterDate);
    a(result);
    return result;
  }

}

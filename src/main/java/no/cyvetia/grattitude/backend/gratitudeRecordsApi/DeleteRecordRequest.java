package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.a.a.f.ac;
import com.google.a.a.f.ak;
import com.google.a.a.f.x;

import no.cyvetia.grattitude.model.Note;

/**
 * Request that deletes a gratitude record by its id. Created by
 * {@link GratitudeRecordsClient#deleteRecord}.
 */
public class DeleteRecordRequest extends GratitudeRecordRequest<Note> {

  /** Create a request for the method "deleteRecord". */
  protected DeleteRecordRequest(GratitudeRecordsClient client, Long id) {
    // DELETE with no body; the response is read as a Note.
    super(client, "DELETE", "gratitudeRecords/{id}", null, Note.class);
    this.id = ak.a(id, "Required parameter id must be specified.");
  }

  @Override
  public com.google.a.a.b.d.c a(String name, Object value) {
    return setParameter(name, value);
  }

  @Override
  public com.google.a.a.b.d.a.c b(String name, Object value) {
    return setParameter(name, value);
  }

  @Override
  public x c(String name, Object value) {
    return setParameter(name, value);
  }

  /** Sets a request parameter and returns this request. */
  public DeleteRecordRequest setParameter(String parameterName, Object value) {
    // Calls super.set; a, b, c and set all route here, so every setter returns this request.
    return (DeleteRecordRequest) super.set(parameterName, value);
  }

  @Override
  public GratitudeRecordRequest set(String parameterName, Object value) {
    return setParameter(parameterName, value);
  }

  /**
   * The name matches the {id} placeholder in the path template.
   */
  @ac
  private Long id;

}

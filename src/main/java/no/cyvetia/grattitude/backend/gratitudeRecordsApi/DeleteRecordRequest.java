package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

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
    this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
  }

  /** Sets a request parameter and returns this request. */
  public DeleteRecordRequest setParameter(String parameterName, Object value) {
    // Calls super.set; set routes here, so every setter returns this request.
    return (DeleteRecordRequest) super.set(parameterName, value);
  }

  @Override
  public GratitudeRecordRequest set(String parameterName, Object value) {
    return setParameter(parameterName, value);
  }

  /**
   * The name matches the {id} placeholder in the path template.
   */
  @Key
  private Long id;

}

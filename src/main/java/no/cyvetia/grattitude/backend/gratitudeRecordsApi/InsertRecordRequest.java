package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import no.cyvetia.grattitude.model.Note;

/**
 * Request that uploads a gratitude record. Created by
 * {@link GratitudeRecordsClient#insertRecord}.
 */
public class InsertRecordRequest extends GratitudeRecordRequest<Note> {

  /** Create a request for the method "insertRecord". */
  protected InsertRecordRequest(GratitudeRecordsClient client, Note content) {
    // POST with the note as body; the reply is read as a Note.
    super(client, "POST", "gratitudeRecords", content, Note.class);
  }

  /** Sets a request parameter and returns this request. */
  public InsertRecordRequest setParameter(String parameterName, Object value) {
    // Calls super.set, not this.set, because the set override routes back here and would recurse.
    return (InsertRecordRequest) super.set(parameterName, value);
  }

  @Override
  public GratitudeRecordRequest set(String parameterName, Object value) {
    return setParameter(parameterName, value);
  }
}

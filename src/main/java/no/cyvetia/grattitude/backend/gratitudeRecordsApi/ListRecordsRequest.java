package no.cyvetia.grattitude.backend.gratitudeRecordsApi;

import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import no.cyvetia.grattitude.model.NoteList;

/**
 * Request that lists the gratitude records stored after a given date. Created by
 * {@link GratitudeRecordsClient#listRecords}.
 */
public class ListRecordsRequest extends GratitudeRecordRequest<NoteList> {

  /** Create a request for the method "listRecords". */
  protected ListRecordsRequest(GratitudeRecordsClient client, Long afterDate) {
    // GET with no body; afterDate fills the path and the response is read as a NoteList.
    super(client, "GET", "gratitudeRecords/{afterDate}", null, NoteList.class);
    this.afterDate = Preconditions.checkNotNull(afterDate, "Required parameter afterDate must be specified.");
  }

  @Key
  private String cursor;

  /** Cursor of the page to continue from. */
  public ListRecordsRequest setCursor(String cursor) {
    // Pass the cursor from a previous page to continue from it; left null unless set.
    this.cursor = cursor;
    return this;
  }

  @Key
  private Long afterDate;

  @Key
  private Integer limit;

  /** Sets a request parameter and returns this request. */
  public ListRecordsRequest setParameter(String parameterName, Object value) {
    // Calls super.set; set routes here and returns this request.
    return (ListRecordsRequest) super.set(parameterName, value);
  }

  @Override
  public GratitudeRecordRequest set(String parameterName, Object value) {
    return setParameter(parameterName, value);
  }

  /** The most post count we want as the result of the request */
  public ListRecordsRequest setLimit(Integer limit) {
    // Left null unless set; returns this request for chaining.
    this.limit = limit;
    return this;
  }

}

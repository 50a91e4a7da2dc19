/*
 * Holds one page of notes parsed from JSON by the Google API client: the note items plus a
 * nextPageToken that a caller can send back to request the following page.
 */
package no.cyvetia.grattitude.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class NoteList extends GenericJson {

    @Key
	private java.lang.String nextPageToken;


    /**
     * Null when the JSON has no items key, so callers must check before iterating.
     */
    @Key
    private List<Note> items;
	
	public List<Note> getItems(){
		 return items;
	}
	
	@Override
	public NoteList set(java.lang.String fieldName, java.lang.Object value) {
		return (NoteList) super.set(fieldName, value);
	}

    public String getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public NoteList clone() {
		return (NoteList) super.clone();
	}
	
	static {
		// creates the null placeholder instance for Note
        Data.nullOf(
            Note.class);
	}

}

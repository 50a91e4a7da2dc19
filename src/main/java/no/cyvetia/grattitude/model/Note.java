package no.cyvetia.grattitude.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * JSON model of a note. Any field absent from the JSON stays null. id and lastEditServerTimestamp
 * are read and written as JSON strings, e.g. "42" rather than 42.
 */
public final class Note extends GenericJson {

	/**
	 * The value may be {@code null}.
	 */
    @JsonString
    @Key
    private java.lang.Long id;

    /**
     * The value may be {@code null}.
     */
    @Key
    private User owner;

    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String name;

    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String dato;

    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String bildepath;
    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.Integer isSoftDelete;

    /**
     * The value may be {@code null}.
     */
    @JsonString
    @Key
    private java.lang.Long lastEditServerTimestamp;


    /**
     * The value may be {@code null}.
     */
    @Key
    private User user;

	/**
	 * @return value or {@code null} for none
	 */
    public java.lang.String getBildepath() {
        return bildepath;
    }

	/**
	 * @param bildepath value or {@code null} for none
	 */
    public Note setBildepath(java.lang.String bildepath) {
        this.bildepath = bildepath;
        // Returns this so setters can be chained.
        return this;
    }

    @Override
    public Note set(java.lang.String fieldName, java.lang.Object value) {
		// Casting back to Note keeps chained set calls typed as this class.
		return (Note) super.set(fieldName, value);
	}

	/**
	 * @param dato value or {@code null} for none
	 */
    public Note setDato(java.lang.String dato) {
        this.dato = dato;
        return this;
    }

    /**
     * @param name value or {@code null} for none
     */
    public Note setName(java.lang.String name) {
        this.name = name;
        return this;


    }

	/**
	 * @return value or {@code null} for none
	 */
    public java.lang.String getDato() {
        return dato;
    }


    /**
     * These getters return boxed types, so callers must null-check before unboxing to long or int.
     */
    public java.lang.Long getId() {
        return id;
    }

    public java.lang.Integer getIsSoftDelete()
    {
        return isSoftDelete;
    }

    public java.lang.Long getLastEditServerTimestamp()
    {
        return lastEditServerTimestamp;
    }

    /**
     * @return value or {@code null} for none
     */
    public java.lang.String getName() {
        return name;
    }

    @Override
    public Note clone() {
        return (Note) super.clone();
    }
	
}

package no.cyvetia.grattitude.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * JSON model of a user. Every field is an optional string and may be null.
 */
public final class User extends GenericJson {


    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String authDomain;
    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String email;
    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String federatedIdentity;
    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String nickname;
    /**
     * The value may be {@code null}.
     */
    @Key
    private java.lang.String userId;


    @Override
    public User clone() {
        return (User) super.clone();
    }

    @Override
    public User set(java.lang.String fieldName, java.lang.Object value) {
        // Casting back to User keeps chained set calls typed as this class.
        return (User) super.set(fieldName, value);
    }
}

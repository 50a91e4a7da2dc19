/*
 * Opens the About screen when its preference is tapped, using the held Pref activity to start the
 * intent and returning false so the click is not consumed.
 */
package no.cyvetia.grattitude;

import android.content.Intent;
import android.preference.Preference;

/**
* Instantiates About Activity
*/
class AboutClickListener implements Preference.OnPreferenceClickListener{

  @Override
  public boolean onPreferenceClick(Preference preference) {
    Intent intent = new Intent(pref, About.class);
    pref.startActivity(intent);
    return false;
  }

  final Pref pref;

  AboutClickListener(Pref pref) {
    this.pref = pref;
  }
}

// Stand-in for com.google.android.gms.plus.People (Google+ API of Play services, shut down).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    /** The signed-in user's profile, or null when it is not available. */
    Person getCurrentPerson(GoogleApiClient googleApiClient);

    interface LoadPeopleResult extends Result {
    }
}

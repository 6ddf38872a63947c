// Stand-in for Google's ads library, which the registries here do not serve: a plain request
// object with only the members that this app calls. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

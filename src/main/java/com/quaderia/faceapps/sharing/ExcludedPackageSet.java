/*
 * Fixed set of package name strings filled in by the constructor. ShareManager keeps it as
 * twitterPackages, and LoadShareTargetsTask treats each entry as a prefix that marks a share
 * target as the Twitter kind.
 */
package com.quaderia.faceapps.sharing;

import java.util.HashSet;

final class ExcludedPackageSet extends HashSet<String> {

    ExcludedPackageSet() {
        this.add("com.twitter.android");
        this.add("com.handmark.tweetcaster");
        this.add("com.thedeck.android.app");
        this.add("com.modaco.thedeck.android.app");
        this.add("com.levelup.touiteur");
        this.add("com.seesmic");
        this.add("com.hootsuite");
        this.add("com.alphascope");
        this.add("com.jv.falcon.pro");
        this.add("com.echofonpro2");
    }
}

// Stand-in for the Firebase KTX entry object (com.google.firebase.Firebase), receiver of the analytics/crashlytics extensions.
package com.google.firebase

object Firebase

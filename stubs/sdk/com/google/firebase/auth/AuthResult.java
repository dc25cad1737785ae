// Stand-in for firebase-auth's com.google.firebase.auth.AuthResult (no registry serves firebase-auth here).
package com.google.firebase.auth;

public interface AuthResult {
}

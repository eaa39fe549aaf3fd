/*
 * Declares an empty marker interface with no members.
 */
package com.galmeza.activity;

public interface Tagged {}

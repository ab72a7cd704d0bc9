package com.tellalin.igaservice;

/**
 * The provider used until the app sets its own.
 */
public class DefaultIGAServiceProvider implements IGAServiceProvider {
}

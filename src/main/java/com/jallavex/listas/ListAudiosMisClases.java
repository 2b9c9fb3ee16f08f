/*
 * Adds nothing to ListNuevas; its rows carry exactly the parent's fields.
 */
package com.jallavex.listas;

public class ListAudiosMisClases extends ListNuevas {
}

/*
 * An empty subclass of ListNuevas, so it holds the same row fields and accessors.
 */
package com.jallavex.listas;

public class ListAudiosSeries extends ListNuevas {
}

/*
 * Declares no members, so every field and accessor comes from ListNuevas.
 */
package com.jallavex.listas;

public class ListAudiosCategorias extends ListNuevas {
}

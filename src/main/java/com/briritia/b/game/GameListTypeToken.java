/*
 * Captures the generic type List<Game> so Gson can parse a JSON array into Game objects.
 */
package com.briritia.b.game;

import com.google.gson.reflect.TypeToken;
import com.briritia.model.Game;

import java.util.List;

class GameListTypeToken extends TypeToken<List<Game>> {
}

package accountserver;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in part of the account server (see {@link AccountServer}): the address lists of the region
 * picker, one JSON file a country and language at "/address_list_{country}_{language}.json"
 * ({"province": [{"name", "zip", "city": [{"name", "zip", "county": [...]}]}]}). A list that was not
 * put in is a missing file. Kept in memory.
 */
final class AddressLists {
    private final Map<String, String> files = new ConcurrentHashMap<>();

    void put(String country, String language, String json) {
        files.put(path(country, language), json);
    }

    /** The file at {@code path}, or null when there is none. */
    String get(String path) {
        return files.get(path);
    }

    private static String path(String country, String language) {
        return "/address_list_" + country.toLowerCase(Locale.ROOT) + "_" + language.toLowerCase(Locale.ROOT) + ".json";
    }
}

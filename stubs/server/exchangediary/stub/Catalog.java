/*
 * Part of the replacement server (see ReplacementServer): the item catalog from data/catalog.json
 * (items with names, kind, price and metadata; item sets) and the calls about items.
 */
package exchangediary.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.belletor.ExchangeDiary.server.ApiError;

import net.arnx.jsonic.JSON;

class Catalog {
    static final Object UNKNOWN_CALL = new Object();

    final List<Map<String, Object>> items;
    final List<Map<String, Object>> sets;
    final List<Map<String, Object>> categories;

    Catalog() throws IOException {
        Map<String, List<Map<String, Object>>> data = JSON.decode(
                new String(Files.readAllBytes(ReplacementServer.DATA.resolve("catalog.json")), StandardCharsets.UTF_8));
        items = data.get("items");
        sets = data.get("sets");
        categories = data.get("categories");
    }

    String categoryName(int categoryId, Map<String, Object> auth) {
        boolean ja = ja(auth);
        for (Map<String, Object> category : categories) {
            if (((Number) category.get("categoryId")).intValue() == categoryId) {
                return (String) category.get(ja ? "categoryName" : "categoryName_en");
            }
        }
        return null;
    }

    Map<String, Object> item(String fileName) {
        for (Map<String, Object> item : items) {
            if (item.get("fileName").equals(fileName)) {
                return item;
            }
        }
        throw new ReplacementServer.Failure(ApiError.DATA_DOES_NOT_EXIST);
    }

    /** Whether the caller's auth language is Japanese (names then come in Japanese). */
    static boolean ja(Map<String, Object> auth) {
        return String.valueOf(auth.get("language")).startsWith("ja");
    }

    /** fileName, itemName in the caller's language, itemKind. */
    private static Map<String, Object> describe(Map<String, Object> item, Map<String, Object> auth) {
        boolean ja = ja(auth);
        return ReplacementServer.map("fileName", item.get("fileName"),
                "itemName", item.get(ja ? "itemName" : "itemName_en"),
                "itemKind", ((Number) item.get("itemKind")).intValue(),
                "price", ((Number) item.get("price")).intValue());
    }

    private Map<String, Object> set(String productId) {
        for (Map<String, Object> set : sets) {
            if (set.get("productId").equals(productId)) {
                return set;
            }
        }
        throw new ReplacementServer.Failure(ApiError.DATA_DOES_NOT_EXIST);
    }

    @SuppressWarnings("unchecked")
    Object api(ReplacementServer server, ReplacementServer.Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        switch (c.api) {
        case "synchronize_items": {
            ReplacementServer.User u = c.user();
            for (Map<String, Object> sent : (List<Map<String, Object>>) c.body.get("items")) {
                String fileName = (String) sent.get("fileName");
                item(fileName);
                if (!u.items.contains(fileName)) {
                    u.items.add(fileName);
                }
            }
            for (String fileName : u.items) {
                out.add(describe(item(fileName), c.auth));
            }
            return ReplacementServer.map("items", out);
        }
        case "get_item_names":
            for (Map<String, Object> sent : (List<Map<String, Object>>) c.body.get("items")) {
                out.add(describe(item((String) sent.get("fileName")), c.auth));
            }
            return ReplacementServer.map("items", out);
        case "get_item_metadata":
            return ReplacementServer.map("metadata", item(c.str("fileName")).get("metadata"));
        case "get_shop_items": {
            int kind = c.num("itemKind");
            for (Map<String, Object> item : items) {
                if (((Number) item.get("itemKind")).intValue() == kind && ((Number) item.get("price")).intValue() > 0) {
                    out.add(describe(item, c.auth));
                }
            }
            return ReplacementServer.map("items", out);
        }
        case "get_item_set_info_list": {
            boolean ja = ja(c.auth);
            for (Map<String, Object> set : sets) {
                out.add(ReplacementServer.map("productId", set.get("productId"),
                        "productName", set.get(ja ? "productName" : "productName_en"),
                        "productPrice", set.get("productPrice")));
            }
            return ReplacementServer.map("products", out);
        }
        case "get_item_set": {
            ReplacementServer.User u = c.user();
            Map<String, Object> set = set(c.str("productId"));
            for (Object fileName : (List<Object>) set.get("items")) {
                out.add(describe(item((String) fileName), c.auth));
                if (!u.items.contains(fileName)) {
                    u.items.add((String) fileName);
                }
            }
            return ReplacementServer.map("productId", set.get("productId"), "items", out);
        }
        default:
            return UNKNOWN_CALL;
        }
    }
}

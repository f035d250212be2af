package com.teltarix.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltarix.util.json.parser.ParseException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class JsonTest {

    @Test
    public void parsesNestedObjectAndArray() throws Exception {
        JSONObject o = (JSONObject) JsonUtils.parse(" {\"a\\\"\\n\\u00e9\": [1, -2.5e1, true, null, {\"b\": \"\\\\/\"}]}");
        JSONArray a = (JSONArray) o.get("a\"\né");
        assertEquals(Arrays.asList(1L, -25.0, true, null), a.subList(0, 4));
        assertEquals(Long.class, a.get(0).getClass());
        assertEquals("\\/", ((JSONObject) a.get(4)).get("b"));
    }

    @Test
    public void writesWhatItReadsBack() throws Exception {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("s", "q\"\\\t\u0001é");
        inner.put("n", 3L);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", Arrays.asList(inner, 1.5, false, null));
        map.put("empty", new JSONArray());
        assertEquals(map, JsonUtils.parse(JsonUtils.toJson(map)));
    }

    @Test
    public void reportsErrorPosition() {
        // An unexpected token (parser) and a bad character (lexer).
        String[][] cases = {{"{\"a\": 1]", "position 7"}, {"[1, \"x\\q\"]", "position 7"}};
        for (String[] c : cases) {
            try {
                JsonUtils.parse(c[0]);
                fail(c[0]);
            } catch (ParseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}

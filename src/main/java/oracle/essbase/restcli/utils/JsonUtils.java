package oracle.essbase.restcli.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    private static ObjectMapper mapper = new ObjectMapper();

    public static ObjectMapper getObjectMapper() {
        if (mapper == null) {
            mapper = new ObjectMapper();
        }

        return mapper;
    }

    public static String toJson(Object object) {
        try {
            StringWriter stringWriter = new StringWriter();

            getObjectMapper().writeValue(stringWriter, object);

            return stringWriter.toString();
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonNode getJsonNode(String json) {
        JsonNode nodeJson = null;
        try {
            nodeJson = getObjectMapper().readValue(json, JsonNode.class);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return nodeJson;
    }

    public static List<String> getPropertyValuesFromJson(String json, String property) {
        String[] properties = { property };
        Map<String, List<String>> propertyValuesFromJson = getPropertyValuesFromJson(json, properties);

        return propertyValuesFromJson.get(property);
    }

    public static String getPropertyValueFromJson(String json, String property) {
        List<String> propertyValuesFromJson = getPropertyValuesFromJson(json, property);
        if (propertyValuesFromJson.size() > 0) {
            return propertyValuesFromJson.get(0);
        }

        return "";
    }

    public static Map<String, List<String>> getPropertyValuesFromJson(String json, String[] properties) {

        JsonNode jsonNode = getJsonNode(json);

        if (properties == null) {
            return null;
        }

        if (jsonNode.has("items")) {
            jsonNode = jsonNode.get("items");
        }

        Map<String, List<String>> propertyValuesMap = new HashMap<>();

        for (String property : properties) {
            propertyValuesMap.put(property, jsonNode.findValuesAsText(property));
        }

        return propertyValuesMap;
    }


}

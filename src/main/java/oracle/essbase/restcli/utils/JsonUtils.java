/*
 * Keeps one shared Jackson ObjectMapper for turning objects into JSON text and for pulling
 * property values out of JSON responses. The single-property lookups all lead to
 * getPropertyValuesFromJson with a String array. That method parses through getJsonNode, steps
 * into a top-level "items" member when there is one, and collects every match of each name below
 * that point.
 */
package oracle.essbase.restcli.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.essbase.restcli.pojo.CliException;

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
            // Wrapping the error in an unchecked exception lets callers use toJson without a
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    public static JsonNode getJsonNode(String json) throws CliException {
        JsonNode nodeJson = null;
        try {
            nodeJson = getObjectMapper().readValue(json, JsonNode.class);

        } catch (IOException e) {
            // A parse failure is logged and rethrown as a CliException with code 0, so callers
            // handle only one exception type.
            CliException ce = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_READ_RESPONSE", e.getMessage());
            CliLogger.getInstance().logException(ce.getErrorMessage(), e);
            throw ce;
        }
        return nodeJson;
    }

    public static List<String> getPropertyValuesFromJson(String json, String property) throws CliException {
        String[] properties = { property };
        Map<String, List<String>> propertyValuesFromJson = getPropertyValuesFromJson(json, properties);

        return propertyValuesFromJson.get(property);
    }

    public static String getPropertyValueFromJson(String json, String property) throws CliException {
        List<String> propertyValuesFromJson = getPropertyValuesFromJson(json, property);
        // No match gives "" rather than null. With several matches only the first in document
        // order is returned: items [{name:a},{name:b}] gives a.
        if (propertyValuesFromJson.size() > 0) {
            return propertyValuesFromJson.get(0);
        }

        return "";
    }

    public static Map<String, List<String>> getPropertyValuesFromJson(String json, String[] properties) throws CliException {

        JsonNode jsonNode = getJsonNode(json);

        if (properties == null) {
            // The JSON is parsed before this check, so invalid JSON still throws even when
            // properties is null.
            return null;
        }

        if (jsonNode.has("items")) {
            jsonNode = jsonNode.get("items");
        }

        Map<String, List<String>> propertyValuesMap = new HashMap<>();

        for (String property : properties) {
            // findValuesAsText searches the whole subtree and returns an empty list when nothing
            // matches, so every requested name maps to a list.
            propertyValuesMap.put(property, jsonNode.findValuesAsText(property));
        }

        return propertyValuesMap;
    }


}

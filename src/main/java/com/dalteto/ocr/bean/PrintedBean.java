package com.dalteto.ocr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The OCR server's answer in Google Vision's shape: the first text annotation holds the whole
 * text, each further one a word with its bounding polygon (vertex 0 top-left, 2 bottom-right).
 */
public class PrintedBean extends BaseBean {

    private List<Response> responses;

    public List<Response> getResponses() {
        return responses;
    }

    /** The whole recognised text, which the first annotation holds. */
    public String showMessage(List<TextAnnotation> textAnnotations) {
        if (textAnnotations.isEmpty()) {
            return "";
        }
        return textAnnotations.get(0).description;
    }

    /** One location per word: the annotations after the first, with their corner points. */
    public List<loc> getLocations(List<TextAnnotation> textAnnotations) {
        List<loc> locations = new ArrayList<loc>();
        for (int i = 1; i < textAnnotations.size(); i++) {
            TextAnnotation annotation = textAnnotations.get(i);
            List<Vertex> vertices = annotation.boundingPoly.vertices;
            loc location = new loc();
            location.content = annotation.description;
            location.top_left_X = vertices.get(0).x;
            location.top_left_Y = vertices.get(0).y;
            location.right_bottom_X = vertices.get(2).x;
            location.right_bottom_Y = vertices.get(2).y;
            locations.add(location);
        }
        return locations;
    }

    public static class Response {

        private List<TextAnnotation> textAnnotations;

        public List<TextAnnotation> getTextAnnotations() {
            return textAnnotations;
        }
    }

    public static class TextAnnotation {
        String description;
        BoundingPoly boundingPoly;
    }

    public static class BoundingPoly {
        List<Vertex> vertices;
    }

    public static class Vertex {
        int x;
        int y;
    }

    public static class loc {
        public String content;
        public Integer top_left_X;
        public Integer top_left_Y;
        public Integer right_bottom_X;
        public Integer right_bottom_Y;
    }
}

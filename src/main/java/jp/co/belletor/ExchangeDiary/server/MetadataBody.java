/*
 * Holds a cover number and an RGB color with float components; toString returns the object
 * JSON-encoded.
 */
package jp.co.belletor.ExchangeDiary.server;

import net.arnx.jsonic.JSON;

public class MetadataBody {
    public Integer cover;

    public ColorInfo color;

    public class ColorInfo {
        public Float red;
        public Float green;
        public Float blue;
    }

    @Override
    public String toString() {
        return JSON.encode(this);
    }
}

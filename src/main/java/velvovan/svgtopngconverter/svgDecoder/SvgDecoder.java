/*
 * Decoder step of Glide's pipeline. It hands the stream to AndroidSVG and wraps the parsed
 * document. The width and height requested by Glide are not used.
 */
package velvovan.svgtopngconverter.svgDecoder;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses an SVG stream for Glide. A document that does not parse fails the load.
 */
public class SvgDecoder implements ResourceDecoder<InputStream, SVG> {

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height) throws IOException {
        try {
            return new SimpleResource<>(SVG.getFromInputStream(source));
        } catch (SVGParseException e) {
            // Parse errors are rethrown as IOException, the checked type that decode declares,
            // with the parse error kept as the cause.
            throw new IOException("Cannot parse the SVG", e);
        }
    }

    @Override
    public String getId() {
        // Fixed id that Glide can include in its cache keys, so changing it changes those keys.
        return "SvgDecoder";
    }
}

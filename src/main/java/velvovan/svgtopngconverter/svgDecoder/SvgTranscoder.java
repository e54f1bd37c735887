/*
 * Glide transcoder whose input and output are both SVG. transcode renders the loaded document to a
 * Picture, then hands the same SVG object back wrapped in a SimpleResource.
 */
package velvovan.svgtopngconverter.svgDecoder;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.caverock.androidsvg.SVG;

public class SvgTranscoder implements ResourceTranscoder<SVG, SVG> {

    @Override
    public Resource<SVG> transcode(Resource<SVG> toTranscode) {

        SVG svg = toTranscode.get();
        Picture picture = svg.renderToPicture();
        PictureDrawable drawable = new PictureDrawable(picture);

        return new SimpleResource<>(svg);
    }

    @Override
    public String getId() {
        // Fixed identifier Glide uses for this transcoder.
        return "SvgDrawableTranscoder";
    }
}

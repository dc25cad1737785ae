/*
 * Glide request manager whose loads produce CustomRequestBuilder instances and whose stored
 * options are kept as GlideRequestOptions. Each builder begins in as(), so the typed variants
 * inherited from RequestManager need only a cast.
 */
package com.dranevia.utils;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class CustomRequestManager extends RequestManager {
    public CustomRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Options that are already GlideRequestOptions are stored as given; any others first have
     * their settings applied onto a new GlideRequestOptions.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }

    @Override
    @NonNull
    public CustomRequestBuilder as(@NonNull Class resourceClass) {
        // glide and context are inherited from RequestManager, and passing this ties the builder
        // to this manager.
        return new CustomRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public CustomRequestBuilder asBitmap() {
        // The parent's asBitmap, asDrawable and asGif all go through as(), so the cast receives
        // the builder created there.
        return (CustomRequestBuilder) super.asBitmap();
    }

    @Override
    @NonNull
    public CustomRequestBuilder asDrawable() {
        return (CustomRequestBuilder) super.asDrawable();
    }

    @Override
    @NonNull
    public CustomRequestBuilder asGif() {
        return (CustomRequestBuilder) super.asGif();
    }

    @NonNull
    @Override
    public CustomRequestBuilder load(@androidx.annotation.Nullable String string) {
        return (CustomRequestBuilder) super.load(string);
    }

    /**
     * Not an override, since it takes a different name; the parent's load(Uri) goes through
     * asDrawable and therefore as(), so the cast holds.
     */
    @NonNull
    public CustomRequestBuilder loadUri(@androidx.annotation.Nullable Uri uri) {
        return (CustomRequestBuilder) super.load(uri);
    }
}

/*
 * Asks a list of image header parsers, one after another, for an image's orientation or its image
 * type, and returns the first answer that is not the unknown value. Each public overload wraps one
 * input source (a rewindable file descriptor, an InputStream or a ByteBuffer) in a small reader
 * callback. The two internal loops call that callback once per parser, in list order. After every
 * parser, the callback puts the shared source back at its start, so a later parser never sees the
 * read position an earlier one left.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.util.ByteBufferUtil;

public abstract class ImageHeaderParserUtils {
   /**
    * Opens a new buffered stream on the rewound descriptor for each parser rather than sharing one
    * stream, so mark and reset are not needed on this path.
    */
   public static int getOrientation(@NonNull List parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool arrayPool) throws IOException {
      return getOrientationInternal(parsers, new ImageHeaderParserUtils.OrientationReader() {
         @Override
         public int getOrientation(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream stream = null;
            int orientation;
            try {
               stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
               orientation = parser.getOrientation(stream, arrayPool);
            } catch (Throwable e) {
               if (stream != null) {
                  stream.release();
               }
               // Rewind so the next parser starts at the beginning of the file.
               rewinder.rewindAndGet();
               throw e;
            }
            // Success repeats the failure path's two steps, releasing the stream and then
            // rewinding, so the descriptor is at its start for the next parser either way.
            stream.release();
            rewinder.rewindAndGet();
            return orientation;
         }
      });
   }

   public static int getOrientation(@NonNull List parsers, @Nullable InputStream stream, @NonNull final ArrayPool arrayPool) throws IOException {
      // A null stream returns UNKNOWN_ORIENTATION without calling any parser.
      if (stream == null) {
         return ImageHeaderParser.UNKNOWN_ORIENTATION;
      } else {
         // Wrapping gives the stream mark and reset support, which the reset after each parser
         // depends on.
         if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, arrayPool);
         }

         // Mark 5 MB so every parser can reset the stream after reading the header.
         stream.mark(5242880);
         // Copied into a final local because stream is reassigned above, and the anonymous reader
         // can only capture an effectively final variable.
         final InputStream markedStream = stream;
         return getOrientationInternal(parsers, new ImageHeaderParserUtils.OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getOrientation(markedStream, arrayPool);
               } finally {
                  // Reset runs in finally, so a parser that throws still leaves the stream at the
                  // mark before the exception reaches the caller.
                  markedStream.reset();
               }
            }
         });
      }
   }

   public static int getOrientation(@NonNull List parsers, @Nullable final ByteBuffer buffer, @NonNull final ArrayPool arrayPool) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.UNKNOWN_ORIENTATION;
      } else {
         return getOrientationInternal(parsers, new ImageHeaderParserUtils.OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getOrientation(buffer, arrayPool);
               } finally {
                  // All parsers share the one buffer; rewinding it in finally after each call,
                  // even one that throws, hands the next parser a buffer read from the start.
                  ByteBufferUtil.rewind(buffer);
               }
            }
         });
      }
   }

   /**
    * Walks the parsers in list order and stops at the first known orientation. With parsers A, B
    * and C, where A returns UNKNOWN_ORIENTATION and B returns 6, the result is 6 and C is never
    * asked. An empty list returns UNKNOWN_ORIENTATION, and an IOException from any reader ends the
    * loop and propagates.
    */
   private static int getOrientationInternal(@NonNull List parsers, ImageHeaderParserUtils.OrientationReader reader) throws IOException {
      int index = 0;

      for(int size = parsers.size(); index < size; ++index) {
         int orientation = reader.getOrientation((ImageHeaderParser)parsers.get(index));
         if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
            return orientation;
         }
      }

      return ImageHeaderParser.UNKNOWN_ORIENTATION;
   }

   /**
    * Same descriptor handling as the orientation overload, but each parser is asked only for the
    * type, and the array pool is used only to buffer the stream.
    */
   @NonNull
   public static ImageHeaderParser.ImageType getType(@NonNull List parsers, @NonNull final ParcelFileDescriptorRewinder rewinder, @NonNull final ArrayPool arrayPool) throws IOException {
      return getTypeInternal(parsers, new ImageHeaderParserUtils.TypeReader() {
         @Override
         public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream stream = null;
            ImageHeaderParser.ImageType type;
            try {
               stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
               type = parser.getType(stream);
            } catch (Throwable e) {
               if (stream != null) {
                  stream.release();
               }
               // Rewind so the next parser starts at the beginning of the file.
               rewinder.rewindAndGet();
               throw e;
            }
            stream.release();
            rewinder.rewindAndGet();
            return type;
         }
      });
   }

   @NonNull
   public static ImageHeaderParser.ImageType getType(@NonNull List parsers, @Nullable InputStream stream, @NonNull final ArrayPool arrayPool) throws IOException {
      // A null stream yields ImageType.UNKNOWN without calling any parser.
      if (stream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         if (!stream.markSupported()) {
            stream = new RecyclableBufferedInputStream(stream, arrayPool);
         }

         // Mark 5 MB so every parser can reset the stream after reading the header.
         stream.mark(5242880);
         final InputStream markedStream = stream;
         return getTypeInternal(parsers, new ImageHeaderParserUtils.TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getType(markedStream);
               } finally {
                  markedStream.reset();
               }
            }
         });
      }
   }

   /**
    * Unlike the stream overloads, this one takes no ArrayPool, because parser.getType(ByteBuffer)
    * is called without one.
    */
   @NonNull
   public static ImageHeaderParser.ImageType getType(@NonNull List parsers, @Nullable final ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         return getTypeInternal(parsers, new ImageHeaderParserUtils.TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getType(buffer);
               } finally {
                  ByteBufferUtil.rewind(buffer);
               }
            }
         });
      }
   }

   /**
    * Uses the same first-wins rule as getOrientationInternal, with UNKNOWN as the "no answer" value.
    */
   @NonNull
   private static ImageHeaderParser.ImageType getTypeInternal(@NonNull List parsers, ImageHeaderParserUtils.TypeReader reader) throws IOException {
      int index = 0;

      for(int size = parsers.size(); index < size; ++index) {
         ImageHeaderParser.ImageType type = reader.getType((ImageHeaderParser)parsers.get(index));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }

      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * Each overload uses these interfaces to say how one parser reads its source, while
    * getTypeInternal and getOrientationInternal keep a single first-wins loop.
    */
   private interface TypeReader {
      ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
   }

   private interface OrientationReader {
      int getOrientation(ImageHeaderParser parser) throws IOException;
   }
}

/*
 * Stateless static helpers for fragments: spinner setup, loading and rotating images from URIs,
 * writing bitmaps to storage, and building a profile edit request. An image load goes through
 * scaleImageDown, which reads only the bounds and then decodes with a power-of-two sample size.
 * rotateImageFromUri then finds the image's file, gets an EXIF angle from needsRotation and
 * applies it with rotateImage. saveBitmap writes JPEG at quality 100 to private app files, and
 * saveBitmapToCacheFile writes it to an images folder in the cache. Most failures are printed and
 * reported as null, an empty string, false or zero rather than thrown.
 */
package com.jalderen.jalderen.fragment.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalderen.jalderen.R;
import com.jalderen.jalderen.api.request.RequestEditProfile;
import com.jalderen.jalderen.model.JalderenUser;
import com.jalderen.jalderen.model.JalderenUserPicture;
import com.jalderen.jalderen.model.UserPictureWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FragmentUtils {

	/**
	 * Fallback passed to getAttributeInt when the EXIF orientation tag is absent; it lies outside
	 * the EXIF range of 1 to 8, so needsRotation maps it to 0.
	 */
	public static final int ORIENTATION_ARBITRARY_WRONG_VALUE = 9;

	/**
	 * Bounds for scaleImageDown: the sample size doubles until the decoded width fits within 900
	 * and the height within 1024.
	 */
	private static final int MAX_IMAGE_WIDTH = 900;
	private static final int MAX_IMAGE_HEIGHT = 1024;

	/**
	 * Binds adapterItems to the spinner inside coreView and labels it, setting the initial
	 * position before the listener is attached; id is kept as the spinner's tag so a listener can
	 * read it back from the view it receives.
	 */
	public static void setupSpinnerFromLayout(final Context context, final View coreView, @StringRes final int labelResource, final String[] adapterItems, final int id, final AdapterView.OnItemSelectedListener listener, final int selectedPosition) {
		final Spinner spinner = (Spinner) coreView.findViewById(R.id.spinner_actual_spinner);
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_selected, R.id.jalderen_spinner_text, adapterItems);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout);
		spinner.setAdapter(adapter);

		((TextView) coreView.findViewById(R.id.spinner_text_view)).setText(labelResource);

		spinner.setSelection(selectedPosition);
		spinner.setOnItemSelectedListener(listener);
		spinner.setTag(id);
	}

	public static Bitmap saveBitmap(@NonNull final Context context, @NonNull final Bitmap bitmap, @NonNull final String fileName) {
		final Context applicationContext = context.getApplicationContext();
		try {
			final File file = new File(applicationContext.getFilesDir() + File.separator + fileName);
			if (file.exists()) {
				applicationContext.deleteFile(fileName);
			}

			// MODE_PRIVATE writes into the same files directory checked above, so only the new
			// JPEG remains under fileName.
			final FileOutputStream outputStream = applicationContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				// A null bitmap still leaves an empty file behind.
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				}
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (final IOException e) {
			// Write failures are only printed; the caller gets the input bitmap back either way.
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Retrieve the content located at {@code uri} and create a {@link Bitmap} from it. This use
	 *          will scale the bitmap down so it does not cause a memory exception on load.
	 */
	public static Bitmap scaleImageDown(@NonNull final Context context, @NonNull final Uri uri) {
		final Context applicationContext = context.getApplicationContext();
		final Bitmap bitmap;

		try {
			InputStream inputStream = applicationContext.getContentResolver().openInputStream(uri);

			if (inputStream == null) {
				return null;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, no bitmap is allocated; only height and width are read.
			options.inJustDecodeBounds = true;

			// The bounds pass uses up this stream, so a second one is opened below for the real
			// decode.
			BitmapFactory.decodeStream(inputStream, null, options);

			try {
				inputStream.close();
			} catch (IOException e) {
			}

			// Now we know the height and width of the Bitmap and can use the height and width to
			// perform scaling math.
			int scale = 1;
			// Example: a 4000x3000 image is 1000x750 at scale 4, still wider than 900, so the
			// scale becomes 8 and the result is about 500x375.
			while (options.outHeight / scale > MAX_IMAGE_HEIGHT || options.outWidth / scale > MAX_IMAGE_WIDTH) {
				scale *= 2;
			}

			// Sub-sample when actually loading the bitmap.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			inputStream = context.getApplicationContext().getContentResolver().openInputStream(uri);

			if (inputStream == null) {
				return null;
			}

			// With inSampleSize set, the decoder keeps one pixel in every scale along each side,
			// cutting memory by about scale squared.
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);

			try {
				inputStream.close();
			} catch (IOException e) {
			}
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	/**
	 * Some content URIs do not map to file paths.
	 */
	public static String getFilePathFromUri(final Context context, final Uri uri) {
		final String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				// An empty string, not null, means no match; rotateImageFromUri turns it straight
				// into a File.
				return "";
			}

			if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI || uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI || uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {

			}

			final int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

			final String filename = cursor.getString(column_index);

			// When the DATA column is empty the image has no file path, as when nothing is found.
			if (filename == null) {
				return "";
			}

			return filename;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null when the URI has no authority, its stream cannot be opened or decoded, or the
	 * media store refuses the copy.
	 */
	private static String getImageUrlWithAuthority(Context context, Uri uri) {
		// Decodes the whole image without sampling, copies it into the media store and returns the
		// new URI as a string.
		if (uri.getAuthority() != null) {
			Bitmap bmp = null;
			InputStream in = null;
			try {
				in = context.getContentResolver().openInputStream(uri);
				bmp = BitmapFactory.decodeStream(in);
				final Uri path = bmp == null ? null : writeToTempImageAndGetPathUri(context, bmp);
				return path == null ? null : path.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}


	private static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		// insertImage returns the new content URL or null; the title is fixed and the description
		// is empty.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	public static Bitmap rotateImage(final Bitmap source, final int angle) {
		final Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap sizes the result to the rotated bounds, so 90 or 270 swaps width and height
		// (500x375 becomes 375x500); filtering smooths the resampled pixels.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Compresses to JPEG in memory, then writes it to an images folder under the cache directory,
	 * creating the folder if needed; any exception, a null bitmap included, gives false.
	 */
	public static boolean saveBitmapToCacheFile(final Bitmap bitmap, final Context context, final String fileName) {
		try {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			final File cacheDir = new File(context.getApplicationContext().getCacheDir(), "images");
			cacheDir.mkdirs();
			final FileOutputStream fileOutputStream = new FileOutputStream(cacheDir + File.separator + fileName);
			try {
				fileOutputStream.write(stream.toByteArray());
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}

			return true;
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Maps EXIF orientation to clockwise degrees for rotateImage: 90, 180 or 270 for the plain
	 * rotation tags, and 0 for everything else, including mirrored orientations, a missing tag or
	 * an unreadable file.
	 */
	public static int needsRotation(File imageFile) {
		try {
			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ORIENTATION_ARBITRARY_WRONG_VALUE);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Decodes a scaled-down bitmap, then reads EXIF from the underlying file: content URIs are
	 * resolved through the media store, and other URIs are parsed as file URIs.
	 */
	public static Bitmap rotateImageFromUri(final Context context, final Uri uri) {
		Bitmap scaledBitmap = scaleImageDown(context.getApplicationContext(), uri);
		int rotation = 0;
		try {
			rotation = needsRotation(uri.toString().startsWith("content:") ? new File(getFilePathFromUri(context.getApplicationContext(), uri)) : new File(new URI(uri.toString())));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		if (rotation != 0) {
			scaledBitmap = rotateImage(scaledBitmap, rotation);
		}

		return scaledBitmap;
	}

	/**
	 * The order comes from UserPictureWrapper's own comparison; Collections.sort is stable, so
	 * equal items keep their input order, and an empty list gives an empty result.
	 */
	public static ArrayList<UserPictureWrapper> sortImageListByOrder(final List<JalderenUserPicture> pictures) {
		final ArrayList<UserPictureWrapper> wrappers = new ArrayList<>();
		for (JalderenUserPicture picture : pictures) {
			wrappers.add(new UserPictureWrapper(picture));
		}

		Collections.sort(wrappers);

		return wrappers;
	}

	/**
	 * Starts from the current user's profile and rewrites only its height; a null, non-numeric or
	 * zero height is left as it was.
	 */
	public static RequestEditProfile createEditRequest(final Context context) {
		final RequestEditProfile requestEditProfile = new RequestEditProfile(context.getApplicationContext()).setProfile(JalderenUser.getCurrentUser(context.getApplicationContext()).getUserProfile());

		final boolean isMetric = JalderenUser.getUserIsMetric(JalderenUser.getCurrentUser(context.getApplicationContext()));
		int convertedHeight = 0;
		try {
			convertedHeight = Integer.parseInt(requestEditProfile.getHeight());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (convertedHeight != 0) {
			if (isMetric) {
				// Treats the value as centimetres and writes unrounded inches, so 180 becomes
				// about 70.87.
				requestEditProfile.setHeight(Double.toString(convertedHeight / 2.54));
			} else {
				// Writes the parsed integer back, which normalises forms such as "070" to "70".
				requestEditProfile.setHeight(Integer.toString(convertedHeight));
			}
		}

		return requestEditProfile;
	}

	public static int convertCentimetersToInches(final int value) {
		// Adding 0.5 before the truncating cast rounds to the nearest inch for non-negative input:
		// 180 gives 70.87 + 0.5 = 71.37, which becomes 71.
		return (int) ((value / 2.54) + 0.5);
	}
}

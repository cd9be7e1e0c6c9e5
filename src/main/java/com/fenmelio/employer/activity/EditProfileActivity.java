/*
 * Lets a signed-in employer view and edit their profile and company details, pick a location from
 * a server list, and replace the profile picture. onCreate loads the profile over a POST request
 * and fills the form. The Update button validates the fields and posts them back as one JSON
 * string. Tapping the location field fetches the location list and opens DialogSelectLocation,
 * which reports back through onFinishDialog. The shared resultCallback is swapped before each
 * request so the right handler parses the reply. A chosen camera or gallery image is decoded,
 * resized, shown in cvImg1 and sent as a multipart upload.
 */
package com.fenmelio.employer.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.employer.R;
import com.fenmelio.employer.dialog.DialogSelectLocation;
import com.fenmelio.employer.model.LocationData;
import com.fenmelio.employer.model.UserData;
import com.fenmelio.employer.networkcall.AppHelper;
import com.fenmelio.employer.networkcall.IResult;
import com.fenmelio.employer.networkcall.VolleyMultipartRequest;
import com.fenmelio.employer.networkcall.VolleyService;
import com.fenmelio.employer.networkcall.VolleySingleton;
import com.fenmelio.employer.utils.HideKeyboard;
import com.fenmelio.employer.utils.Preference;
import com.fenmelio.employer.utils.ReloadFragmentInterface;
import com.fenmelio.employer.utils.Utils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the four clickable views wired in onCreate, and
 * ReloadFragmentInterface so that DialogSelectLocation, which receives this activity in
 * showLocations, can return its result to onFinishDialog.
 */
public class EditProfileActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    Context context;
    ArrayList<LocationData> list = new ArrayList<>();
    ImageView ivBack;
    TextView tvUpdate;
    EditText etFirstName, etLastName, etPosition, etNumber, etCompanyName, etWebsite, etCompanyNumber, etLocation, etAddress, etProfile;
    CircleImageView cvImg1;
    private String[] options;
    /**
     * Static, so it is shared by every instance in the process, and no code in this class resets
     * it. A value left by an earlier visit to this screen is preselected again the next time the
     * dialog opens.
     */
    public static int locationPosition = -1;
    /**
     * Holds the JPEG bytes of the last picked or captured image, written in onActivityResult.
     */
    public byte[] buffer;
    private Gson gson = new Gson();
    private ByteArrayOutputStream stream;
    /**
     * One slot shared by all three string requests. Each init…Callback method overwrites it, and a
     * new VolleyService is built from it right afterwards, so the init call must come first or the
     * previous handler would parse the reply.
     */
    private IResult resultCallback;
    private VolleyService mVolleyService;
    /**
     * validate copies the form text into these fields, and getUpdateProfileParams reads them.
     * locationId is the server id of the location rather than its display name, and it is set only
     * by the profile load or by onFinishDialog.
     */
    private String first = "", last = "", companyContact = "", contact = "", url = "", position = "", companyName = "", about = "",
            address = "", location = "", locationId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // A location dialog the system rebuilds still indexes the list it was opened with.
        if (savedInstanceState != null) {
            list = (ArrayList<LocationData>) savedInstanceState.getSerializable("list");
        }
        new HideKeyboard().setupUI(findViewById(R.id.ll), EditProfileActivity.this);
        context = EditProfileActivity.this;
        ivBack = findViewById(R.id.ivBack);
        tvUpdate = findViewById(R.id.tvUpdate);
        cvImg1 = findViewById(R.id.cvImg1);
        etProfile = findViewById(R.id.etProfile);
        etAddress = findViewById(R.id.etAddress);
        etLocation = findViewById(R.id.etLocation);
        etCompanyNumber = findViewById(R.id.etCompanyNumber);
        etWebsite = findViewById(R.id.etWebsite);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etPosition = findViewById(R.id.etPosition);
        etNumber = findViewById(R.id.etNumber);
        etCompanyName = findViewById(R.id.etCompanyName);

        // Runs before the click listeners are attached. The reply arrives later on the callback
        // and fills the form, so an Update tap made before then sends whatever is on screen.
        getProfile();

        // An empty builder yields a VM policy with no checks enabled, and it replaces any
        // process-wide VM policy set earlier.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        cvImg1.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvUpdate.setOnClickListener(this);
        etLocation.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putSerializable("list", list);
    }

    /**
     * Sends an empty body with HomeActivity.TOKEN. The reply is handled by the profile callback
     * installed on the line before the service is built.
     */
    private void getProfile() {
        initProfileCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.sample-host.example/apps/users/viewprofile", getProfileParams(), HomeActivity.TOKEN);
    }

    /**
     * The profile endpoint takes no body fields. The caller is identified only by the token passed
     * to postStringRequest.
     */
    private Map<String, String> getProfileParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initProfileCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestId, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String strStatus = jsonObject.getString("response_status");
                    String strMessage = jsonObject.getString("response_msg");

                    // The status is compared case-insensitively, so "Success" and "SUCCESS" are
                    // also accepted. Any other status goes to the else branch, which shows
                    // response_msg.
                    if (strStatus.equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response_data");
                        // Gson fills a UserData from the same object. It is used below only for
                        // the image name, while the form fields are read straight from the JSON.
                        user = gson.fromJson(jsonObject1.toString(), UserData.class);

                        // getString throws JSONException on a missing key, which ends this block
                        // at that point. For example, if "position" is absent, first and last name
                        // are filled, every later field stays as it was, and locationId is not
                        // set.
                        etFirstName.setText(jsonObject1.getString("first_name"));
                        etLastName.setText(jsonObject1.getString("last_name"));
                        etPosition.setText(jsonObject1.getString("position"));
                        etNumber.setText(jsonObject1.getString("contact"));
                        etCompanyName.setText(jsonObject1.getString("company_name"));
                        etWebsite.setText(jsonObject1.getString("url"));
                        etCompanyNumber.setText(jsonObject1.getString("company_contact"));
                        etLocation.setText(jsonObject1.getString("location_name"));
                        etAddress.setText(jsonObject1.getString("address"));
                        etProfile.setText(jsonObject1.getString("company_about"));
                        // The numeric location id is kept apart from the location_name shown in
                        // etLocation, because the update request sends this id.
                        locationId = jsonObject1.getString("location");

                        // The image is loaded only when the profile names one. If the download
                        // fails, Picasso shows the ic_user drawable instead.
                        if (!(user.getProfile_image() == null) && !user.getProfile_image().isEmpty())
                            Picasso.with(context).load("https://api.sample-host.example/app/webroot/files/user/full/" + user.getProfile_image()).error(R.drawable.ic_user).into(cvImg1);

                    } else {
                        // Only this exact message text starts the re-login flow. Any other failure
                        // message is shown as-is in a plain dialog.
                        if (strMessage.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    // The token, user id and stored user details are cleared
                                    // first. NEW_TASK together with CLEAR_TASK then starts
                                    // LoginActivity as the only activity in a fresh task, so this
                                    // screen cannot be returned to with Back.
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else
                            Utils.dialog(context, strMessage);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, so the form simply stays unfilled and the
                    // user is shown nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestId, VolleyError error) {
                // Transport-level failures are passed to Utils.getErrors as the error's string
                // form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private UserData user;

    @Override
    public void onClick(View v) {
        // Ids that are not listed here are ignored.
        switch (v.getId()) {
            case R.id.cvImg1:
                selectImage();
                break;

            case R.id.etLocation:
                getLocationList();
                break;

            case R.id.ivBack:
                finish();
                break;

            case R.id.tvUpdate:
                validate();
                break;
        }
    }

    /**
     * Reads every field before checking any of them, so the fields stay in step with the screen
     * even when validation stops early.
     */
    private void validate() {
        first = etFirstName.getText().toString();
        last = etLastName.getText().toString();
        position = etPosition.getText().toString();
        contact = etNumber.getText().toString();
        companyName = etCompanyName.getText().toString();
        url = etWebsite.getText().toString();
        companyContact = etCompanyNumber.getText().toString();
        location = etLocation.getText().toString();
        address = etAddress.getText().toString();
        about = etProfile.getText().toString();

        // The checks run in form order and stop at the first empty field, so only one error dialog
        // is shown per tap. The website is the one optional field, and it is checked only when it
        // is non-empty.
        if (first.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.first_error));
        else if (last.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.last_error));
        else if (position.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.job_position_error));
        else if (contact.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.contact_number_error));
        else if (companyName.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.company_name_error));
        else if (companyContact.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.company_number_error));
        else if (location.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.location_error));
        else if (address.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.address_error));
        else if (about.isEmpty())
            Utils.showDialog(context, getResources().getString(R.string.about_company_error));
        else if (!url.equals("")) {
            // The text is lower-cased only for the match. The original text, mixed case included,
            // is what gets sent in the request.
            if (!Patterns.WEB_URL.matcher(url.toLowerCase()).matches())
                Utils.showDialog(context, getResources().getString(R.string.url_error));
            else
                updateProfile();
        } else
            updateProfile();
    }

    /**
     * Uses the same pattern as getProfile: the update callback is installed first, then a new
     * service is built and the request is posted.
     */
    private void updateProfile() {
        initUpdateProfileCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.sample-host.example/apps/users/editprofile", getUpdateProfileParams(), HomeActivity.TOKEN);
    }

    /**
     * Every field goes into one JSONObject, which is sent as a single form field. A JSONException
     * is only logged, and whatever was put before the failing key is still sent.
     */
    private Map<String, String> getUpdateProfileParams() {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> param = new HashMap<>();
        try {
            jsonObject.put("first_name", first);
            jsonObject.put("last_name", last);
            jsonObject.put("contact", contact);
            jsonObject.put("company_name", companyName);
            jsonObject.put("url", url);
            jsonObject.put("company_contact", companyContact);
            // Sends the id from the profile load or from the dialog, not the etLocation text.
            // Editing that text by hand therefore does not change the saved location.
            jsonObject.put("location", locationId);
            jsonObject.put("address", address);
            jsonObject.put("company_about", about);
            jsonObject.put("position", position);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives one form parameter named jsonData, holding the serialized object,
        // for example {"first_name":"Ann",…}.
        param.put("jsonData", jsonObject.toString());
        return param;
    }

    private void initUpdateProfileCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestId, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String strStatus = jsonObject.getString("response_status");
                    String strMessage = jsonObject.getString("response_msg");

                    // On success the server's message is shown, and dismissing it closes the
                    // screen through finish.
                    if (strStatus.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, strMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // This repeats the re-login handling of the profile load.
                        if (strMessage.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else
                            Utils.dialog(context, strMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestId, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * The list is fetched again on every tap of the location field. Nothing is cached between
     * taps.
     */
    private void getLocationList() {
        initLocationListCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://api.sample-host.example/apps/users/getlocationlist", getLocationListParams(), HomeActivity.TOKEN);
    }

    private Map<String, String> getLocationListParams() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initLocationListCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestId, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String strStatus = jsonObject.getString("response_status");
                    String strMessage = jsonObject.getString("response_msg");

                    if (strStatus.equalsIgnoreCase("success")) {
                        // The list is cleared before it is refilled, so the dialog built next
                        // matches the latest reply. A JSONException raised partway through still
                        // leaves the list with the items parsed up to that point.
                        list.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            LocationData item = gson.fromJson(jsonObject1.toString(), LocationData.class);
                            list.add(item);
                        }

                        // Called only after the whole array is parsed, because showLocations sizes
                        // options from list.size().
                        showLocations();

                    } else {
                        if (strMessage.equals("Token is invalid.")) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("userDetail", "");
                                    Preference.getInstance(context).putString("token", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else
                            Utils.dialog(context, strMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestId, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /**
     * options[i] is list.get(i)'s name, so a choice index maps straight back to list.
     * locationPosition is static and passed in as the preselected entry; it starts at -1, meaning no
     * selection.
     */
    private void showLocations() {
        options = new String[list.size()];

        for (int i = 0; i < list.size(); i++)
            options[i] = list.get(i).getName();

        DialogSelectLocation dialogSelectLocation = new DialogSelectLocation(options, locationPosition, this);
        // Uses the platform fragment manager, with "Data" as the fragment tag.
        dialogSelectLocation.show(getFragmentManager(), "Data");
    }

    /**
     * Reads the choice from the static locationPosition, not from the position argument, which is
     * only compared against BUTTON_POSITIVE. If locationPosition is still -1 when a positive result
     * comes in, list.get throws.
     */
    @Override
    public void onFinishDialog(int position) {
        // Any other value, such as a negative or cancel button, leaves the location and locationId
        // unchanged.
        if (position == DialogInterface.BUTTON_POSITIVE) {
            etLocation.setText(list.get(locationPosition).getName());
            locationId = list.get(locationPosition).getId();
        }
    }

    private void selectImage() {
        // This is a local array, separate from the options field that showLocations fills with
        // location names.
        final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is found by comparing the tapped label with the same string resources
                // used to build the list.
                if (options[item].equals(getString(R.string.take_photo))) {
                    // When camera permission is missing, this branch only asks for it, under
                    // request code 999, and opens no camera.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                    else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its output to temp.jpg at the top of external storage,
                        // and request code 1 later reads it back from that same path. The camera
                        // app gets a content uri for it from the app's FileProvider.
                        File f = new File(android.os.Environment.getExternalStorageDirectory(), "temp.jpg");
                        // The authority is the package name plus ".provider". It must match the
                        // FileProvider declared for the app, or getUriForFile throws.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, getPackageName() + ".provider", f));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Request code 1 selects the camera branch in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                } else if (options[item].equals(getString(R.string.choose_from_gallery))) {
                    // Without read permission, it asks under request code 99 and returns before
                    // opening the picker.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EditProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 selects the gallery branch in onActivityResult.
                    startActivityForResult(intent, 2);
                } else if (options[item].equals(getString(R.string.cancel)))
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    private static final int PERMISSION_REQUEST_CAMERA = 999;
    private static final int PERMISSION_REQUEST_STORAGE = 99;
    private Bitmap bitmap;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and so is any request code other than 1 or 2.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                File f = new File(android.os.Environment.getExternalStorageDirectory().toString());
                // The listing is null when the storage folder cannot be read.
                File[] files = f.listFiles();
                if (files != null) {
                    for (File temp : files) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                }
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The file is read by the same fixed path the camera intent wrote to. A
                    // missing or unreadable file yields null, which is reported just below.
                    bitmap = BitmapFactory.decodeFile(android.os.Environment.getExternalStorageDirectory() + "/temp.jpg", options);

                    if (bitmap == null) {
                        Utils.showDialog(context, getString(R.string.image_path_is_not_available));
                        return;
                    } else {
                        // Landscape camera shots are turned upright
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            // Worked example: a 4000×3000 shot is rotated 90° into 3000×4000. A
                            // portrait or square shot is left unrotated.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                    }

                    // The image is scaled only when both sides exceed 500, and it is forced to
                    // exactly 500×500 without keeping its aspect ratio. A 3000×4000 image becomes
                    // a 500×500 square, while a 600×400 image keeps its size.
                    if (bitmap.getHeight() > 500 && bitmap.getWidth() > 500)
                        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, false);

                    // The JPEG bytes at quality 80 are kept in buffer, but the upload reads the
                    // image back from cvImg1's drawable. So setImageBitmap must run before
                    // uploadProfilePicture, or the old picture would be sent.
                    stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    buffer = stream.toByteArray();
                    stream.close();
                    stream = null;
                    cvImg1.setImageBitmap(bitmap);
                    uploadProfilePicture(HomeActivity.TOKEN);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    // The picked URI's path is treated as a file path here, so the MediaStore row
                    // can be looked up by its DATA column.
                    Uri selectedImage = data.getData();
                    File file = new File(selectedImage.getPath());
                    String[] filePath = {MediaStore.MediaColumns.DATA};
                    // A null result means the path matched no row and no file exists at that path.
                    // In that case the picker's URI is queried directly.
                    Uri imageContentUri = getImageContentUri(EditProfileActivity.this, file);
                    Cursor cursor;
                    if (imageContentUri != null)
                        cursor = getContentResolver().query(imageContentUri, filePath, null, null, null);
                    else
                        cursor = getContentResolver().query(selectedImage, filePath, null, null, null);

                    // If the query returned null or no rows, an exception follows here. The catch
                    // below logs it, and the picture and upload are skipped.
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                    // Decodes from the DATA file path. A null bitmap, for example from an
                    // unreadable path, is reported to the user.
                    bitmap = BitmapFactory.decodeFile(picturePath);

                    if (bitmap == null) {
                        Utils.showDialog(context, getString(R.string.image_path_is_not_available));
                        return;
                    }

                    // Gallery images use a 1000 limit instead of the camera's 500. As with the
                    // camera, both sides must exceed the limit, and the result is an exact
                    // 1000×1000 square.
                    if (bitmap.getHeight() > 1000 && bitmap.getWidth() > 1000)
                        bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 1000, false);

                    stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    buffer = stream.toByteArray();
                    stream.close();
                    stream = null;
                    cvImg1.setImageBitmap(bitmap);
                    uploadProfilePicture(HomeActivity.TOKEN);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the MediaStore image whose DATA column equals the file's absolute path and returns its
     * content URI. When there is no such row and the file exists, it inserts a new row for that
     * path and returns the URI from the insert. If the file does not exist, it returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        // Only the first matching row is used, and its _ID is appended to the images URI. For
        // example, id 42 gives EXTERNAL_CONTENT_URI/42.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // This branch adds a MediaStore row with only the DATA path set.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Sends the image in cvImg1 as a multipart "image" part to changeprofilepic. A progress dialog
     * stays up until either listener runs. On success, dismissing the message reloads the profile
     * through getProfile.
     */
    private void uploadProfilePicture(final String TOKEN) {
        // The progress dialog is shown before the request is queued. Both the response listener
        // and the error listener dismiss it.
        final ProgressDialog pDialog = Utils.progressDialog(context);
        pDialog.show();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://api.sample-host.example/apps/users/changeprofilepic",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The raw body bytes are turned into text with the platform default
                        // charset before JSON parsing.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            String strStatus = jsonObject.getString("response_status");
                            String strMessage = jsonObject.getString("response_msg");

                            // Unlike the string-request callbacks, this check is case-sensitive,
                            // so only the exact text "success" counts.
                            if (strStatus.equals("success")) {
                                Utils.showDialogAction(context, strMessage, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing the success message reloads the whole
                                        // profile, which refreshes the form and the picture from
                                        // the server.
                                        getProfile();
                                    }
                                });

                            } else {
                                if (strMessage.equals("Token is invalid.")) {
                                    Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HomeActivity.TOKEN = "";
                                            Preference.getInstance(context).putString("user_id", "");
                                            Preference.getInstance(context).putString("userDetail", "");
                                            Preference.getInstance(context).putString("token", "");
                                            startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    });
                                } else
                                    Utils.dialog(context, strMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so the dialog is closed even when the response
                        // body is not valid JSON.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This message remains unless one of the branches below matches.
                String errorMsg = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse == null) {
                    // The exact class is compared, so a subclass of TimeoutError or
                    // NoConnectionError falls through to "Unknown error".
                    if (error.getClass().equals(TimeoutError.class))
                        errorMsg = "Request timeout";
                    else if (error.getClass().equals(NoConnectionError.class))
                        errorMsg = "Failed to connect server";
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        // The body must be JSON with a "message" key. Otherwise the JSONException
                        // skips the status mapping, and the message stays "Unknown error".
                        String message = response.getString("message");

                        // Only 404, 401, 400 and 500 are mapped. For example, a 401 whose body
                        // message is "Expired." shows "Expired. Please login again", while a 403
                        // shows "Unknown error".
                        if (networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                            errorMsg = "Resource not found";
                        else if (networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                            errorMsg = message + " Please login again";
                        else if (networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST)
                            errorMsg = message + " Check your inputs";
                        else if (networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
                            errorMsg = message + " Something is getting wrong";

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The error is reported in a dialog before the progress dialog is dismissed.
                Utils.showDialog(EditProfileActivity.this, errorMsg);
                error.printStackTrace();
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The multipart body carries no text fields, only the byte part from getByteData.
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();
                // The "key" header is sent on every upload.
                headerParams.put("key", "YOUR_API_KEY");
                // TOKEN is the value captured when uploadProfilePicture was called. The header is
                // left out when that value is empty.
                if (!TOKEN.equals(""))
                    headerParams.put("token", TOKEN);
                return headerParams;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part is named "image", with filename file_avatar.jpg and type image/jpeg.
                // Its bytes come from cvImg1's current drawable through AppHelper, not from
                // buffer.
                params.put("image", new VolleyMultipartRequest.DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), cvImg1.getDrawable()), "image/jpeg"));
                return params;
            }
        };
        // The initial timeout is 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the shared Volley queue, obtained with the application-level base
        // context.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }
}

/*
 * Lets the signed-in user pick a gallery image, previews it, then uploads it to Firebase Storage.
 * The upload is stored under a key made from the user's email. After the upload it fetches the
 * download URL, writes that URL to the user's realtime-database avatar node and opens
 * MainActivity. selectedPhotoUri is the state that links the steps: onActivityResult sets it and
 * uploadImageFirebase reads it, so the confirm button does nothing until a photo has been picked.
 * The progress bar is hidden at start, shown while uploading, and hidden again on either failure
 * or success.
 */
package com.dalvevel.dominocounter.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.dalvevel.dominocounter.R
import com.dalvevel.dominocounter.help.Base64Custom
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class PreferenceActivity : AppCompatActivity() {

    internal var progressBar: ProgressBar? = null

    /**
     * Null until a gallery pick succeeds; while null, uploadImageFirebase returns at once.
     */
    var selectedPhotoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Request code for the gallery pick; onActivityResult declares its own copy, so both
        // values must change together.
        val PICK_IMAGE = 0

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        fetchCurrentUser()

        val botaoconfirmar = findViewById<Button>(R.id.fabe)
        botaoconfirmar.setOnClickListener{
            uploadImageFirebase()
        }

        val btn_select_photo = findViewById<Button>(R.id.btn_select_photo)
        btn_select_photo.setOnClickListener{
            val intent = Intent(Intent.ACTION_PICK) //usado pra abrir a galeria e pegar a imagem
            intent.type = "image/*"
            // The chosen image comes back through onActivityResult with this request code.
            startActivityForResult(intent, PICK_IMAGE)
            Log.d("PreferencesActivity", "botao funcionando")
        }

            progressBar = findViewById<ProgressBar>(R.id.progressBar2)
            progressBar?.visibility = View.GONE

        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Must equal PICK_IMAGE in onCreate, or picked images are ignored.
        val PICK_IMAGE = 0

        // A cancelled pick or missing data leaves the previous selection and preview as they were.
        if (requestCode == PICK_IMAGE && Activity.RESULT_OK == resultCode && data != null) {

            Log.d("PreferencesActivity", "resgatou")

            selectedPhotoUri = data.data

            val btn_imgview_select_photo_upload = findViewById<CircleImageView>(R.id.btn_imgview_select_photo_upload)
            // Decoded off the main thread at the view's size, so a full-size photo fits in memory.
            Picasso.get().load(selectedPhotoUri).fit().centerCrop().into(btn_imgview_select_photo_upload)

            val btn_select_photo = findViewById<Button>(R.id.btn_select_photo)
            // Alpha 0 makes the button invisible, but unlike GONE it keeps its space and still
            // receives clicks, so the user can pick again.
            btn_select_photo.alpha = 0f

        }
    }

    private fun uploadImageFirebase(){
        if (selectedPhotoUri == null){
            return
        }
        val currentUser = FirebaseAuth.getInstance().currentUser

        var emailcurrentUser = currentUser!!.email

        // saveUserReferenceAvatar builds the same key for the database path, so the stored file
        // and its URL entry belong to the same user.
        var filename = Base64Custom.codificarBase64(emailcurrentUser)
        Log.d("PreferenceActivity", "The current user is: " + filename)

        progressBar?.visibility = View.VISIBLE
        // A failed upload or URL fetch hides the progress bar and tells the user.
        val falha = OnFailureListener {
            progressBar?.visibility = View.GONE
            Toast.makeText(this, "Image not updated: ${it.message}", Toast.LENGTH_SHORT).show()
        }

        // Each upload by the same user writes to the same storage object and replaces the earlier
        // avatar.
        val ref = FirebaseStorage.getInstance().getReference("/users/avatar/$filename")
        // Two chained stages: first the upload, then the download URL fetch; a failure in either
        // stage goes to falha.
        ref.putFile(selectedPhotoUri!!)
            .addOnSuccessListener {
                Log.d("PreferencesActivity", "uploaded image sucessfully! ${it.metadata?.path}")

                ref.downloadUrl.addOnSuccessListener {
                    Log.d("PreferenceActivity", "File Location: $it")

                    // The database write is started but not awaited, so the toast and navigation
                    // happen even if that write fails.
                    saveUserReferenceAvatar(it.toString())

                    progressBar?.visibility = View.GONE
                    Toast.makeText(this,"Image updated!",Toast.LENGTH_SHORT).show()

                    // This activity is not finished, so it stays on the back stack under
                    // MainActivity.
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)

                }.addOnFailureListener(falha)


            }.addOnFailureListener(falha)
    }

    /**
     * Sets the URL as the value at /usuarios/<key>/avatar and replaces any earlier value; the
     * outcome is only logged.
     */
    internal fun saveUserReferenceAvatar(profileImageUrl: String){
        val currentUser = FirebaseAuth.getInstance().currentUser
        var emailcurrentUser = currentUser?.email
        var filename = Base64Custom.codificarBase64(emailcurrentUser)

        val ref = FirebaseDatabase.getInstance().getReference("/usuarios/$filename/avatar/")

        ref.setValue(profileImageUrl)
            .addOnSuccessListener {
                Log.d("PreferenceActivity", "Url salva no node " + filename.toString() + " value: " + profileImageUrl.toString())
            }
            .addOnFailureListener{
            Log.d("PreferenceActivity", "Falha ao salvar " + filename.toString() + " value: " + profileImageUrl.toString() + ". Motivo " + it.toString())
            }

    }

    private fun fetchCurrentUser(){
    }
}

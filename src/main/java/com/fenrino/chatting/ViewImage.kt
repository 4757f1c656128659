/*
 * Full-screen viewer for one chat image whose location arrives in the "image_chat" intent extra. A
 * value carrying the local marker is stripped of it and loaded from disk straight into the
 * ImageView. Any other value is treated as a remote address: the progress bar is shown, and
 * mRequestListener hides it once Glide finishes, whether the load succeeded or failed. A touch
 * handler on the ImageView provides pinch zoom, and the back button calls onBackPressed.
 */
package com.fenrino.chatting

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenrino.R
import com.fenrino.constant.BaseFragmentActivity
import com.fenrino.constant.ButtonAwesome
import java.io.File

class ViewImage : BaseFragmentActivity() {
    var imageUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_image)
        // Without this extra nothing is loaded and the image stays empty, but the back button
        // below is still wired.
        if (intent.hasExtra("image_chat")) {
            val image = findViewById<ImageView>(R.id.image)
            image.setOnTouchListener(ImageMatrixTouchHandler(this))
            imageUrl = intent.getStringExtra("image_chat")!!
            // Local files carry this marker in front of their path
            if (imageUrl.contains("com.fenrino.sdcard.image")) {
                Glide
                        .with(mActivity)
                        .load(File(imageUrl.replace("com.fenrino.sdcard.image", "")))
                        .into(image)
            } else {
                findViewById<ProgressBar>(R.id.progressBar1).visibility = View.VISIBLE
                Glide
                        .with(mActivity)
                        .load(imageUrl)
                        .listener(mRequestListener)
                        .into(image)
            }
        }

        findViewById<ButtonAwesome>(R.id.backbtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * Both callbacks return false, so Glide still delivers the drawable or the error to the target
     * itself; they only hide the spinner.
     */
    private val mRequestListener: RequestListener<Drawable?> = object : RequestListener<Drawable?> {
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            findViewById<ProgressBar>(R.id.progressBar1).visibility = View.GONE
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
            val pb = findViewById<ProgressBar>(R.id.progressBar1)
            pb.visibility = View.GONE
            return false
        }
    }
}

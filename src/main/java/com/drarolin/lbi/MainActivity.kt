/*
 * Runs the dashboard screen. onCreate sets the layout, binds views with ButterKnife, starts
 * SensorService if it is not already running, and registers the signed-in user's email with
 * OneSignal. It then wires each card and icon to start another screen or open an external link.
 * The shared CURRENT_USER supplies the greeting, the profile picture and the meeting permission.
 * lastSetImage carries the picture URL from onCreate into each onResume, so the picture is
 * reloaded only after the user's image has changed; the toolbar menu is inflated with its chat
 * action hidden.
 */
package com.drarolin.lbi

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import butterknife.BindView
import butterknife.ButterKnife

import com.mikhaellopez.circularimageview.CircularImageView
import com.onesignal.OneSignal
import com.drarolin.lbi.base.BaseActivity
import com.drarolin.lbi.base.CURRENT_USER
import com.drarolin.lbi.base.loadImageUrl
import com.drarolin.lbi.base.openUrl
import com.drarolin.lbi.base.shareUrl
import com.drarolin.lbi.base.toast
import com.drarolin.lbi.calling.SensorService
import com.drarolin.lbi.calling.VideoCallingActivity
import com.drarolin.lbi.tabs.ContactTab
import com.drarolin.lbi.tabs.CountryTab
import com.drarolin.lbi.tabs.EventTab
import com.drarolin.lbi.tabs.PartnerWithUsTab
import com.drarolin.lbi.tabs.TrackingTab
import com.drarolin.lbi.views.CustomFontTextView

class MainActivity : BaseActivity() {
  /**
   * Stays null until ButterKnife.bind runs in onCreate.
   */
  @BindView(R.id.root)
  @JvmField var root: FrameLayout? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_main)
    ButterKnife.bind(this)
    setupToolbar("Dashboard")
    // Starting only when the check fails avoids sending a second start request to a service that
    // is already running.
    if (!isMyServiceRunning(SensorService::class.java)) {
      startService(Intent(this, SensorService::class.java))
    }

    // backBtn and logo are changed only after setupToolbar has run, so the dashboard shows the
    // logo in place of a back button.
    backBtn?.visibility = View.GONE
    logo?.visibility = View.VISIBLE

    if (CURRENT_USER?.email != null) {
      OneSignal.setEmail(CURRENT_USER?.email!!)
    }

    // Recording the URL that is about to be loaded lets onResume, which runs after onCreate, skip
    // loading the same picture again.
    lastSetImage = CURRENT_USER?.image
    findViewById<CircularImageView>(R.id.editProfileDpCiv).loadImageUrl(CURRENT_USER?.image!!, true)

    findViewById<CardView>(R.id.companyBtn).setOnClickListener {
      startActivity(Intent(this, AboutCompanyActivity::class.java));
    }
    findViewById<CardView>(R.id.galleryBtn).setOnClickListener {
      startActivity(Intent(this, EventTab::class.java));
    }
    findViewById<CardView>(R.id.globalBtn).setOnClickListener {
      startActivity(Intent(this, CountryTab::class.java));
    }
    findViewById<CardView>(R.id.shipmentsBtn).setOnClickListener {
      startActivity(Intent(this, TrackingTab::class.java));
    }
    findViewById<CardView>(R.id.productsBtn).setOnClickListener {
      startActivity(Intent(this, ProductsActivity::class.java));
    }
    findViewById<CardView>(R.id.liveChatBtn).setOnClickListener {
      startActivity(Intent(this, ChatActivity::class.java));
    }
    findViewById<CardView>(R.id.eBrochureBtn).setOnClickListener {
      startActivity(Intent(this, MagzineActivity::class.java));
    }
    findViewById<CardView>(R.id.partnerBtn).setOnClickListener {
      startActivity(Intent(this, PartnerWithUsTab::class.java));
    }

    findViewById<CardView>(R.id.contactBtn).setOnClickListener {
      startActivity(Intent(this, ContactTab::class.java));
    }

    findViewById<CardView>(R.id.ordersBtn).setOnClickListener {
      startActivity(Intent(this, OrdersListingActivity::class.java));
    }
    findViewById<CardView>(R.id.newsBtn).setOnClickListener {
      startActivity(Intent(this, NewsActivity::class.java));
    }
    findViewById<CardView>(R.id.meetingsBtn).setOnClickListener {
      // Only a known user whose isMaster is explicitly false is refused; with no CURRENT_USER the
      // calling screen still opens.
      if(CURRENT_USER != null && CURRENT_USER!!.isMaster == false) {
        toast("You are not authorized access this", this);
      } else {
        startActivity(Intent(this, VideoCallingActivity::class.java));
      }
    }

    findViewById<ImageView>(R.id.shareApp).setOnClickListener {
      shareUrl("https://play.google.com/store/apps/details?id=com.example.app", "Share this App!")
    }

    findViewById<ImageView>(R.id.fbBtn).setOnClickListener {
      openUrl("https://www.facebook.com/example-company/");
    }

    findViewById<ImageView>(R.id.twBtn).setOnClickListener {
      openUrl("https://twitter.com/example_company");
    }

    findViewById<ImageView>(R.id.liBtn).setOnClickListener {
      openUrl("https://www.linkedin.com/company/example-company/");
    }
  }

  /**
   * Holds the picture URL last loaded into editProfileDpCiv, which onResume compares with
   * CURRENT_USER's image.
   */
  var lastSetImage:String? = null;
  /**
   * Rebuilds the greeting on every resume, so a name changed on another screen shows when the user
   * comes back.
   */
  override fun onResume() {
    super.onResume()
    findViewById<CustomFontTextView>(R.id.dashboardNameTv).setText("Hello " + CURRENT_USER?.fname + " " + CURRENT_USER?.lname);
    findViewById<CustomFontTextView>(R.id.dashboardNameTv).setFont(null, null);

    // Reload the profile picture only when it changed since it was last shown
    if(lastSetImage != CURRENT_USER?.image) {
      // A reload also needs a non-null previous URL. For example, with lastSetImage "a.jpg" and a
      // current image "b.jpg", it stores "b.jpg" and reloads; the next resume finds them equal and
      // skips.
      if(lastSetImage != null) {
        if (findViewById<CircularImageView>(R.id.editProfileDpCiv) != null) {
          lastSetImage = CURRENT_USER?.image;
          findViewById<CircularImageView>(R.id.editProfileDpCiv).loadImageUrl(CURRENT_USER?.image!!, true)
        }
      }
    }
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_toolbar_menu, menu)
    return super.onCreateOptionsMenu(menu)
  }
   override fun onPrepareOptionsMenu(menu:Menu?):Boolean {
     // Runs each time the menu is prepared, so action_chat stays hidden; chat is reached through
     // the liveChatBtn card instead.
     menu?.findItem(R.id.action_chat)?.isVisible = false;
     return super.onPrepareOptionsMenu(menu);
   }
}

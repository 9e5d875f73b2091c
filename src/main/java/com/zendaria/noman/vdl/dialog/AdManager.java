package com.zendaria.noman.vdl.dialog;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zrdev.vidlocker.R;

/**
 * Process-wide ad and lock state: the interstitial ad, the hidden folder now open, and the flags
 * that relock it, ask for the PIN on return and hide the thumbnails. Every field is static, so all
 * callers share it whichever instance they use.
 */
public class AdManager {

	private static AdManager instance = null;

	private static String openFolder;
	private static boolean relockEnabled = true;
        private static boolean pinOnReturnEnabled = true;
        private static boolean thumbnailHideEnabled = true;
        
        public static InterstitialAd interstitialAd;
        
	private AdManager() {
	}

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}
        
        public void loadAd(Context context) {
            // Replaces the static ad each time, and the listener is attached only after the load
            // request has started.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_admob_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build()); 
            
            interstitialAd.setAdListener(new AdListener() {
               @Override
               public void onAdOpened() {
                   super.onAdOpened();
                    // Turns off the PIN-on-return flag while the ad shows, and the onAdClosed
                    // callback turns it back on.
                    setPinOnReturnEnabled(false);
               }
               
               @Override
               public void onAdFailedToLoad(int error) {
                   super.onAdFailedToLoad(error);
               }
               
               @Override
               public void onAdClosed() {
                   super.onAdClosed();
                   setPinOnReturnEnabled(true);
               }
            });
        }

	public void setOpenFolder(String folder) {
		openFolder = folder;
	}

	public void setRelockEnabled(boolean shouldEnable) {
		relockEnabled = shouldEnable;
	}

	public boolean isRelockEnabled() {
		return relockEnabled;
	}

        public void setPinOnReturnEnabled(boolean shouldEnable) {
            pinOnReturnEnabled = shouldEnable;
        }
        
        public boolean isPinOnReturnEnabled() {
            return pinOnReturnEnabled;
        }
        
        public void setThumbnailHideEnabled(boolean shouldEnable) {
            thumbnailHideEnabled = shouldEnable;
        }
        
        public boolean isThumbnailHideEnabled() {
            return thumbnailHideEnabled;
        }
        
	public String getOpenFolder() {
		return openFolder;
	}
}

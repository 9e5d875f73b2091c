package com.zendaria.noman.vdl.dialog;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zrdev.vidlocker.R;

/**
 * Process-wide ad state; every flag is static, so all callers share it whichever instance they
 * use.
 */
public class AdManager {

	private static AdManager instance = null;

	private static String adUnitId;
	private static boolean adEnabled = true;
        private static boolean adOnCloseEnabled = true;
        private static boolean adOnExitEnabled = true;
        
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
                    // Turns off the on-close ad flag while this callback runs, and the onAdClosed
                    // callback turns it back on.
                    setAdOnCloseEnabled(false);
               }
               
               @Override
               public void onAdFailedToLoad(int error) {
                   super.onAdFailedToLoad(error);
               }
               
               @Override
               public void onAdClosed() {
                   super.onAdClosed();
                   setAdOnCloseEnabled(true);
               }
            });
        }

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdEnabled(boolean shouldEnable) {
		adEnabled = shouldEnable;
	}

	public boolean isAdEnabled() {
		return adEnabled;
	}

        public void setAdOnCloseEnabled(boolean shouldEnable) {
            adOnCloseEnabled = shouldEnable;
        }
        
        public boolean isAdOnCloseEnabled() {
            return adOnCloseEnabled;
        }
        
        public void setAdOnExitEnabled(boolean shouldEnable) {
            adOnExitEnabled = shouldEnable;
        }
        
        public boolean isAdOnExitEnabled() {
            return adOnExitEnabled;
        }
        
	public String getAdUnitId() {
		return adUnitId;
	}
}

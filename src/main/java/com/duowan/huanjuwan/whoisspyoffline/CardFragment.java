/*
 * Shows one picture card with a back face and a front face holding a photo and a word, and reports
 * taps on the back face to the host activity. The host must implement OnClickBackCoverListener,
 * which onAttach enforces; the host passes in the photo and word through setFrontCover and flips
 * the card with showFrontCover or showBackCover. The photo and word are kept in fields, written
 * into saved state as JPEG bytes and a string, and read back in onCreate. Views are looked up in
 * onCreateView, so the show and refresh methods need the view to exist first.
 */
package com.duowan.huanjuwan.whoisspyoffline;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.huanjuwan.huanjuwangame.common.Utils;
import com.duowan.huanjuwan.shark.R;

public class CardFragment extends Fragment
{
    /**
     * Callback raised when the user taps the back face while it is visible.
     */
    public interface OnClickBackCoverListener
    {
        void onClickBackCoverListener();
    }
    
    private ImageView                 mPictureImageView;
    private TextView                  mWordTextView;
    private View                      mFrontCover;
    private View                      mBackCover;
    
    private String                    mWord;
    private Bitmap                    mBitmap;
    
    private OnClickBackCoverListener mBackCoverListener;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        try
        {
            mBackCoverListener = (OnClickBackCoverListener) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the activity named, so a host that lacks the interface fails on attach
            // rather than later on a tap.
            throw new ClassCastException(activity.toString() + " must implement OnClickBackCoverListener");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (null != savedInstanceState)
        {
            // Each key is optional; a missing key leaves its field null, which refreshFrontCover
            // shows as the default icon or empty text.
            if (savedInstanceState.containsKey("image"))
            {
                byte[] data = savedInstanceState.getByteArray("image");
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (savedInstanceState.containsKey("word"))
            {
                mWord = savedInstanceState.getString("word");
            }
        }
    }
    
    public void onSaveInstanceState(Bundle outState)
    {
        if (null == outState)
        {
            outState = new Bundle();
        }
        if (null != mBitmap)
        {
            // Stored at JPEG quality 100 so onCreate can rebuild the photo with
            // BitmapFactory.decodeByteArray.
            outState.putByteArray("image",
                                  Utils.bmpToByteArray(mBitmap,
                                                       Bitmap.CompressFormat.JPEG,
                                                       100,
                                                       false));
        }
        if (null != mWord)
        {
            outState.putString("word", mWord);
        }
        super.onSaveInstanceState(outState);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.whoisspy_picture_card, container, false);
        mPictureImageView = (ImageView) rootView.findViewById(R.id.picture_imageview);
        mWordTextView = (TextView) rootView.findViewById(R.id.word_textview);
        mFrontCover = rootView.findViewById(R.id.front_cover_layout);
        mBackCover = rootView.findViewById(R.id.back_cover_imageview);
        
        mBackCover.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Taps count only while the back face is showing; while the back view is invisible
                // they are ignored.
                if (mBackCover.getVisibility() == View.VISIBLE)
                {
                    if (mBackCoverListener != null)
                    {
                        mBackCoverListener.onClickBackCoverListener();
                    }
                }
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the front face from the fields each time the fragment resumes, so a photo set
        // before the view existed appears now.
        refreshFrontCover();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    /**
     * Only stores the values; nothing is drawn until refreshFrontCover runs from showFrontCover or
     * onResume.
     */
    public void setFrontCover(Bitmap bitmap, String word)
    {
        mWord = word;
        mBitmap = bitmap;
    }
    
    private void refreshFrontCover()
    {
        if (null != mBitmap)
        {
            mPictureImageView.setImageBitmap(mBitmap);
        }
        else
        {
            mPictureImageView.setImageResource(R.drawable.default_icon);
        }
        
        // A null word and an empty word both clear the text view.
        if (null != mWord && !mWord.equals(""))
        {
            mWordTextView.setText(mWord);
        }
        else
            mWordTextView.setText("");
    }
    
    /**
     * Refreshes before making the front visible, so the face shows the photo and word most
     * recently stored.
     */
    public void showFrontCover()
    {
        refreshFrontCover();
        mFrontCover.setVisibility(View.VISIBLE);
        mBackCover.setVisibility(View.INVISIBLE);
    }
    
    public void showBackCover()
    {
        mFrontCover.setVisibility(View.INVISIBLE);
        mBackCover.setVisibility(View.VISIBLE);
    }
    
}

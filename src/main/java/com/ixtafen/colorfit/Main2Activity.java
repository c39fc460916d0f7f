package com.ixtafen.colorfit;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.common.util.Logger;

public class Main2Activity extends AppCompatActivity {
  int level=1;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main2);
  }
  /**
   * Steps the clicked image through levels 1, 2 and 3 and then back to 1. The view must be an
   * ImageView or the cast throws.
   */
  public void onClick(View view){
    ((ImageView)view).setImageLevel(level);
    Logger.error("level "+level);
    // Resetting to 0 before the increment makes the level after 3 equal to 1, so the order of
    // steps is 1, 2, 3, 1, 2, 3 and so on.
    if(level==3) level=0;
    level++;
  }
}

/*
 * A RelativeLayout page that shows one city's weather: header labels, current conditions, and a
 * forecast board painted through the CellPainter callback. setWeather swaps the WeatherSession,
 * tags the new session with this page, clears the old session's tag, and binds the texts and icon
 * into the labels. refresh either rebinds everything or updates only the timestamp label.
 * paintCell draws up to six forecast columns with the ForecastRenderer given to setRenderer. Child
 * views are found in onFinishInflate, so the page must be inflated from a layout that has those
 * ids.
 */
package com.wellenix.weather.ui.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellenix.lib.widget.CanvasPanel;
import com.wellenix.lib.widget.CellPainter;
import com.wellenix.lib.widget.Label;
import com.wellenix.weather.R;
import com.wellenix.weather.data.weather.WeatherInfo;
import com.wellenix.weather.data.weather.WeatherSession;

final class WeatherPage extends RelativeLayout implements CellPainter {
    private CanvasPanel board;
    private Label nameLabel, plistLabel, stampLabel, tipLabel, tempLabel, windLabel, statLabel, sunriseLabel, sunsetLabel, airLabel;
    private ImageView bigImage;
    private ForecastRenderer renderer;
    private WeatherSession session;

    public WeatherPage(Context context) {
        super(context, null);
    }

    public WeatherPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With a session but no current weather, the header is filled and the condition labels and
     * image are cleared. A null session clears everything.
     */
    private void bindWeather(WeatherSession weather) {
        Label updateView = this.stampLabel;

        if (weather != null) {
            updateView.setTag(weather);
            updateView.setText(weather.getUpdateText());
            updateView.setFading(weather.isRefreshing());

            nameLabel.setText(weather.getCityName());
            plistLabel.setText(weather.getProvince());

            // Asks the board to repaint, which runs paintCell with this session's days.
            board.invalidate();

            WeatherInfo info = weather.getCurrentWeather();

            if (info != null) {
                boolean night = weather.isNight();
                int iconId = ThemeConfig.getWeatherIcon(info.getIcon(night), night);
                // Needs the renderer set first, and the image shows a bitmap owned by the
                // renderer's cache.
                bigImage.setImageBitmap(renderer.loadIcon(iconId));
                tipLabel.setText(info.getWeatherText(night));
                tempLabel.setText(info.getTempRange(night));
                windLabel.setText(info.getWindText());
                statLabel.setText(info.getHumidityText());
                sunriseLabel.setText(info.getRiseText());
                sunsetLabel.setText(info.getSetText());
                airLabel.setText(info.getAirQuality());
                // Returning here skips the clearing below.
                return;
            }
        } else {
            updateView.setTag(null);
            updateView.setText(null);
            nameLabel.setText(null);
            plistLabel.setText(null);
        }

        // Reached when there is no session or no current weather.
        tipLabel.setText(null);
        tempLabel.setText(null);
        windLabel.setText(null);
        statLabel.setText(null);
        sunriseLabel.setText(null);
        sunsetLabel.setText(null);
        airLabel.setText(null);
        bigImage.setImageBitmap(null);
    }

    /**
     * Called when the board draws: separators first, then each day column, then the chart on top.
     */
    @Override
    public final void paintCell(int width, int height, int x, int y,
                   int paddingRight,
                   int paddingBottom,
                   Canvas canvas) {

        WeatherSession weather = this.session;
        ForecastRenderer renderer = this.renderer;

        if (renderer != null && weather != null) {
            final int days = weather.getCount();

            if (days > 0) {
                // At most 6 days, matching the renderer's 12 temperature slots.
                final int maxDays = days > 6 ? 6 : days;
                // Always split into 6 columns, even with fewer days: width 606, x 0 and padding 6
                // give 100.
                final int columnWidth = (width - x - paddingRight) / 6;
                // The renderer computes this only on the first successful call, so later size
                // changes keep the first height.
                final int contentHeight = renderer.computeBoardHeight(height - y - paddingBottom, columnWidth);

                renderer.drawSeparator(canvas, x, x + width, y, y);

                final int yBottom = y + contentHeight;

                // Five vertical separators at multiples of columnWidth divide the 6 columns.
                for (int i = 1; i < 6; ++i) {
                    final int cellX = i * columnWidth;
                    renderer.drawSeparator(canvas, cellX, cellX, y, yBottom);
                }

                // Reset on every paint, so the chart scales only to the days drawn this time.
                renderer.resetBounds();

                int cellLeft = 0;

                for (int dayIndex = 0; dayIndex < maxDays; ++dayIndex) {
                    WeatherInfo info = weather.weatherAt(dayIndex);
                    boolean past = info.isPast();
                    // The day value is dimmed for past and current days and the night value only
                    // for past days, the same rule drawDay uses to gray the icons.
                    boolean dayDimmed = past || info.isCurrent();

                    // drawDay must come before drawChart, because its first call caches the icon
                    // and baseline positions the chart needs.
                    renderer.drawDay(info, canvas, cellLeft, columnWidth, y, contentHeight);
                    renderer.addTemperatures(dayIndex, info.getTempDay(), dayDimmed, info.getTempNight(), past);

                    cellLeft += columnWidth;
                }

                // Drawn last so the lines and labels sit over the day columns.
                renderer.drawChart(canvas, maxDays, x, columnWidth);
            }
        }
    }

    final void setStampClickListener(View.OnClickListener listener) {
        stampLabel.setOnClickListener(listener);
        // The page itself is made clickable as well.
        super.setClickable(true);
    }

    final void setWeather(WeatherSession session) {
        // The old session's back-reference is cleared before the new one is set, so only the
        // current session points at this page.
        if (this.session != null) {
            this.session.setTag(null);
        }

        this.session = session;

        if (session != null) {
            session.setTag(this);
        }

        bindWeather(session);
    }

    final void setRenderer(ForecastRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * true rebinds every label; false updates only the timestamp text and fading state.
     */
    final void refresh(boolean full) {
        if (full) {
            bindWeather(this.session);
        } else {
            WeatherSession session = this.session;
            Label stampView = this.stampLabel;

            if (session != null) {
                stampView.setText(session.getUpdateText());
                stampView.setFading(session.isRefreshing());
            } else {
                stampView.setTag(null);
                stampView.setText(null);
            }
        }
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();

        nameLabel = (Label) findViewById(R.id.name);
        plistLabel = (Label) findViewById(R.id.plist);
        stampLabel = (Label) findViewById(R.id.stamp);
        tipLabel = (Label) findViewById(R.id.tip);
        tempLabel = (Label) findViewById(R.id.temp);
        windLabel = (Label) findViewById(R.id.wind);
        statLabel = (Label) findViewById(R.id.stat);
        sunriseLabel = (Label) findViewById(R.id.sunrise);
        sunsetLabel = (Label) findViewById(R.id.sunset);
        airLabel = (Label) findViewById(R.id.air);
        bigImage = (ImageView) findViewById(R.id.bigimg);
        board = (CanvasPanel) findViewById(R.id.board);

        // Registers this page as the board's painter, so paintCell runs whenever the board draws.
        board.setRenderer(this);
    }
}

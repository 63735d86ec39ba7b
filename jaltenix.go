// Package jaltenix is a library for peer-to-peer messaging over onion services; gobind binds it to
// Java as jaltenix.Jaltenix.
package jaltenix

import (
	"encoding/json"
	"errors"
	"os"
	"path/filepath"
	"runtime"
	"runtime/debug"
	"sync"
)

type Attribute struct {
	Exists bool
	Value  string
}

type DebugInfo struct {
	BuildVersion, BuildDate                              string
	HeapAllocated, HeapInUse, HeapReleased, SystemMemory float64
}

var (
	mu       sync.Mutex // held by every call but GetAppBusEvent
	home     string     // the app folder, "" while not started
	profiles = map[string]*identity{}
	bus      = make(chan string, 1<<16)
)

// emit puts an event on the app bus, its data given as name, value pairs.
func emit(eventType string, fields ...string) {
	data := map[string]string{}
	for i := 0; i < len(fields); i += 2 {
		data[fields[i]] = fields[i+1]
	}
	bus <- jsonText(map[string]any{"EventType": eventType, "Data": data})
}

func failed(err error) {
	if err != nil {
		emit("Error", "Error", err.Error())
	}
}

func jsonText(v any) string {
	b, _ := json.Marshal(v)
	return string(b)
}

// text gives s, or the text of err.
func text(s string, err error) string {
	if err != nil {
		return err.Error()
	}
	return s
}

// global runs f under the lock while started.
func global(f func() error) error {
	mu.Lock()
	defer mu.Unlock()
	if home == "" {
		return errors.New("not started")
	}
	return f()
}

// call runs f under the lock on the loaded profile onion, then saves the profile when save is set.
func call(onion string, save bool, f func(p *identity) (string, error)) (string, error) {
	mu.Lock()
	defer mu.Unlock()
	p := profiles[onion]
	if p == nil {
		return "", errors.New("no profile " + onion)
	}
	s, err := f(p)
	if err == nil && save {
		err = p.save()
	}
	return s, err
}

// act is call for the calls that return nothing: their failure goes on the bus.
func act(onion string, save bool, f func(p *identity) error) {
	_, err := call(onion, save, func(p *identity) (string, error) { return "", f(p) })
	failed(err)
}

func StartJaltenix(appDir, torConfig string) int64 {
	mu.Lock()
	defer mu.Unlock()
	if home != "" {
		return 1
	}
	home, _ = filepath.Abs(appDir)
	os.MkdirAll(home, 0700)
	return 0
}

func Started() int64 {
	mu.Lock()
	defer mu.Unlock()
	if home == "" {
		return 0
	}
	return 1
}

func ShutdownJaltenix() {
	mu.Lock()
	defer mu.Unlock()
	home, profiles = "", map[string]*identity{}
}

func ReconnectJaltenixForeground() {
	mu.Lock()
	defer mu.Unlock()
	for _, p := range profiles {
		p.announce()
	}
}

func GetAppBusEvent() string {
	return <-bus
}

func UpdateSettings(jsonPrefs string) {
	failed(global(func() error {
		if !json.Valid([]byte(jsonPrefs)) {
			return errors.New("settings not JSON")
		}
		err := os.WriteFile(filepath.Join(home, "settings.json"), []byte(jsonPrefs), 0600)
		if err == nil {
			emit("UpdateGlobalSettings", "Data", jsonPrefs)
		}
		return err
	}))
}

func GetDebugInfo() string {
	var m runtime.MemStats
	runtime.ReadMemStats(&m)
	d := DebugInfo{"", "", float64(m.HeapAlloc), float64(m.HeapInuse), float64(m.HeapReleased), float64(m.Sys)}
	if b, ok := debug.ReadBuildInfo(); ok {
		d.BuildVersion = b.Main.Version
		for _, s := range b.Settings {
			if s.Key == "vcs.time" {
				d.BuildDate = s.Value
			}
		}
	}
	return jsonText(d)
}
